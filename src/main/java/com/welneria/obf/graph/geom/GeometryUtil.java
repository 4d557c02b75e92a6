package com.welneria.obf.graph.geom;

import java.awt.geom.Rectangle2D;

/**
 * Geometry helpers.
 */
public class GeometryUtil {

  private GeometryUtil() {
  }

  public static double toDegrees(double radians) {
    return Math.toDegrees(radians);
  }

  public static double toRadians(double degrees) {
    return Math.toRadians(degrees);
  }

  /**
   * Returns the convex hull of the points (a list of {@link Point3}), clockwise (with y growing
   * upward) from the lowest leftmost point, without collinear points.
   */
  public static com.welneria.obf.graph.base.NodeList2 convexHull(com.welneria.obf.graph.base.NodeList2 points) {
    Object[] a = points.toArray();
    // Sorts by Point3.compareTo, x then y; the chains below rely on this order.
    java.util.Arrays.sort(a);
    int n = a.length;
    com.welneria.obf.graph.base.NodeList2 hull = new com.welneria.obf.graph.base.NodeList2();
    // Fewer than three points come back sorted, duplicates included.
    if (n < 3) {
      for (int i = 0; i < n; i++) {
        hull.add(a[i]);
      }
      return hull;
    }
    Point3[] h = new Point3[2 * n];
    int k = 0;
    for (int i = 0; i < n; i++) {
      // cross <= 0 means a right turn or collinear points, so the middle point is popped. For
      // example, o=(0,0), a=(1,0), b=(1,1) gives 1, so a is kept.
      while (k >= 2 && cross(h[k - 2], h[k - 1], (Point3) a[i]) <= 0) {
        k--;
      }
      h[k++] = (Point3) a[i];
    }
    // t = k + 1 stops the upper chain from popping the lower chain's last point. The chain ends
    // back at h[0], repeated as h[k - 1].
    for (int i = n - 2, t = k + 1; i >= 0; i--) {
      while (k >= t && cross(h[k - 2], h[k - 1], (Point3) a[i]) <= 0) {
        k--;
      }
      h[k++] = (Point3) a[i];
    }
    // from the lowest leftmost point clockwise (with y growing upward): the first point, then the
    // chain in reverse
    hull.add(h[0]);
    for (int i = k - 2; i > 0; i--) {
      hull.add(h[i]);
    }
    return hull;
  }

  private static double cross(Point3 o, Point3 a, Point3 b) {
    return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
  }

  /**
   * Stores the union of two rectangles in dest (which may be one of them). A rectangle of
   * negative width or height counts as empty and does not take part.
   */
  public static void unionBounds(Rectangle2D r1, Rectangle2D r2, Rectangle2D dest) {
    boolean e1 = r1.getWidth() < 0 || r1.getHeight() < 0;
    boolean e2 = r2.getWidth() < 0 || r2.getHeight() < 0;
    // If both are empty, dest is left unchanged. Zero width or height does not count as empty.
    if (e1 && e2) {
      return;
    }
    if (e1) {
      dest.setFrame(r2);
    } else if (e2) {
      dest.setFrame(r1);
    } else {
      Rectangle2D.union(r1, r2, dest);
    }
  }
}
