package com.welneria.obf.A.I;

import com.welneria.graph.view.ArrowStyle;

/**
 * Arrow heads; G is the standard arrow.
 */
public class TA extends ArrowStyle {

  /**
   * This is the shared ArrowStyle.STANDARD, not an instance of TA.
   */
  public static final ArrowStyle G = ArrowStyle.STANDARD;

  protected TA(String name) {
    super(name, null, false, 0);
  }
}
