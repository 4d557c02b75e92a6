package com.welneria.obf.graph.geom;

import com.welneria.obf.graph.base.PathCursor;

/**
 * Cursor whose elements are points.
 */
public interface PointCursor extends PathCursor {

  /** Returns the point the cursor points at. */
  public Point3 point();

  /**
   * Implementers supply point(); current() forwards to it with the narrower Point3 type.
   */
  public default Point3 current() {
    return point();
  }
}
