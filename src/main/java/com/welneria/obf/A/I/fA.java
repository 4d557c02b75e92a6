package com.welneria.obf.A.I;

import com.welneria.graph.view.Style;

/**
 * Line styles: N is a solid line of width 2, H a dashed line of width 1.
 */
public class fA extends Style {

  /**
   * Width is a byte, so no width above 127 can be given.
   */
  public static final Style N = new Style((byte) 2, SOLID);
  public static final Style H = new Style((byte) 1, DASHED);

  public fA(byte width, byte type) {
    super(width, type);
  }
}
