package com.welneria.layout.orient;

import com.welneria.obf.graph.geom.Point3;

/**
 * Route of an edge: its bend points, and its end points given as offsets from the centers of the
 * source and the target node.
 */
public interface EdgeGeometry {

  /** Returns the number of bend points. */
  public int pointCount();

  /** Returns the bend point at the index, counted from the source. */
  public Point3 getPoint(int index);

  /** Appends a bend point. */
  public void addPoint(double x, double y);

  /** Removes all bend points. */
  public void clearPoints();

  /** Returns the offset of the source end from the source node's center. */
  public Point3 getStartOffset();

  /** Returns the offset of the target end from the target node's center. */
  public Point3 getEndOffset();

  /**
   * A null offset puts that end at the node's center.
   */
  public void setStartOffset(Point3 offset);

  public void setEndOffset(Point3 offset);

  /**
   * Other names, each leading to the abstract method, so an implementation provides only the
   * abstract methods.
   */
  public default int getPointCount() {
    return pointCount();
  }

  public default Point3 point(int index) {
    return getPoint(index);
  }

  /**
   * Despite the name, this returns the offset from the source node's center, not an absolute
   * point.
   */
  public default Point3 getSourcePoint() {
    return getStartOffset();
  }

  public default Point3 getTargetPoint() {
    return getEndOffset();
  }

  public default void setSourcePoint(Point3 offset) {
    setStartOffset(offset);
  }

  public default void setTargetPoint(Point3 offset) {
    setEndOffset(offset);
  }
}
