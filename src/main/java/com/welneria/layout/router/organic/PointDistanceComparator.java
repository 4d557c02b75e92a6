/*
 * Orders segments by how far their center lies from a reference point, measured across each
 * segment's direction; setPoint lets one comparator be reused for another point.
 */
package com.welneria.layout.router.organic;

import com.welneria.obf.layout.geom.Point3;

/**
 * A segment comparator to order segments according to their distance from a
 * given reference location.
 */
class PointDistanceComparator implements java.util.Comparator {
  private Point3 point;

  public PointDistanceComparator(Point3 nodeLocation) {
    this.point = nodeLocation;
  }

  public void setPoint(Point3 location) {
    this.point = location;
  }

  public int compare(Object o1, Object o2) {
    Segment s1 = (Segment)o1;
    Segment s2 = (Segment)o2;
    // s1 is checked first, so a null s1 sorts before anything, even another null.
    if (s1 == null) {
      return -1;
    }
    if (s2 == null) {
      return 1;
    }

    double d1;
    // For example, with point (0,0) a vertical segment centered at x=3 scores 3, and a horizontal
    // one at y=-5 scores 5 and sorts later.
    if (s1.isVertical()) {
      d1 = Math.abs(s1.getCenterX() - this.point.x);
    } else {
      d1 = Math.abs(s1.getCenterY() - this.point.y);
    }
    double d2;
    if (s2.isVertical()) {
      d2 = Math.abs(s2.getCenterX() - this.point.x);
    } else {
      d2 = Math.abs(s2.getCenterY() - this.point.y);
    }

    if (d1 < d2) {
      return -1;
    } else if (d1 > d2) {
      return 1;
    } else {
      return 0;
    }
  }
}
