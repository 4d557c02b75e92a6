package com.welneria.graph.view;

import java.awt.geom.Rectangle2D;

/**
 * Rectangles kept per thread for painting code that needs a temporary one.
 */
final class Scratch {

  /**
   * Each thread gets its own instance, so painting on two threads never shares a rectangle.
   */
  private static final ThreadLocal<Scratch> LOCAL = ThreadLocal.withInitial(Scratch::new);

  final Rectangle2D.Double rect = new Rectangle2D.Double();
  final Rectangle2D.Double bounds = new Rectangle2D.Double();

  static Scratch get() {
    return LOCAL.get();
  }
}
