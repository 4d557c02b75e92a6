package com.welneria.obf.A.I;

import com.welneria.graph.view.EdgeModel;
import com.welneria.obf.graph.view.LayoutBox;

/**
 * Edge realizer of the graph {@link I}; its copies are of the same class.
 */
public class $B extends LayoutBox {

  public $B() {
  }

  public $B(EdgeModel r) {
    super(r);
  }

  /**
   * Copies stay of this class and are made through the copy constructor.
   */
  public EdgeModel createCopy() {
    return new $B(this);
  }
}
