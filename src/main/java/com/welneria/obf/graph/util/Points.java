package com.welneria.obf.graph.util;

import java.awt.geom.Point2D;

/**
 * Point helpers.
 */
public class Points {

  private Points() {
  }

  /** Returns a new point at the same place. */
  public static Point2D copy(Point2D p) {
    // The copy is always a Point2D.Double, whatever the type of p, and moving either point
    // afterward does not move the other.
    return new Point2D.Double(p.getX(), p.getY());
  }
}
