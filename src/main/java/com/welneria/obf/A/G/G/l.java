package com.welneria.obf.A.G.G;

import com.welneria.layout.hierarchic.HierarchicLayouter;
import com.welneria.obf.A.G.G.A.W;

/**
 * Layered layout whose incremental mode takes its hints from
 * {@link #createIncrementalHintsFactory()}; they go into the graph under the key
 * {@link #INCREMENTAL_HINTS_KEY}.
 */
public class l extends HierarchicLayouter {

  /**
   * Returns a new factory on every call.
   */
  public W createIncrementalHintsFactory() {
    return new W();
  }
}
