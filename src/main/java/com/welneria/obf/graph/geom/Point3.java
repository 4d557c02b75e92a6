package com.welneria.obf.graph.geom;

/**
 * Point in the plane.
 */
public class Point3 implements Comparable {

  /** The origin (0, 0). */
  public static final Point3 ORIGIN = new Point3(0, 0);
  /**
   * ZERO and DEFAULT are the same instance as ORIGIN. Its fields are public, so assigning to them
   * changes all three.
   */
  public static final Point3 ZERO = ORIGIN;
  public static final Point3 DEFAULT = ORIGIN;

  public double x;
  public double y;

  public Point3() {
  }

  public Point3(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public Point3(Point3 p) {
    this(p.x, p.y);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double x() {
    return x;
  }

  public double y() {
    return y;
  }

  /** Returns the distance from this point to the given coordinates. */
  public double distance(double px, double py) {
    return distance(x, y, px, py);
  }

  public double distanceTo(Point3 p) {
    return distance(x, y, p.x, p.y);
  }

  public static double distance(Point3 p, Point3 q) {
    return distance(p.x, p.y, q.x, q.y);
  }

  public static double distance(double x1, double y1, double x2, double y2) {
    double dx = x2 - x1;
    double dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  public static double distanceBetween(double x1, double y1, double x2, double y2) {
    return distance(x1, y1, x2, y2);
  }

  /** Returns this point moved by the given offsets. */
  public Point3 moveBy(double dx, double dy) {
    // Returns a new point; this one is unchanged.
    return new Point3(x + dx, y + dy);
  }

  public static Point3 add(Point3 p, Point3 q) {
    return new Point3(p.x + q.x, p.y + q.y);
  }

  public boolean equals(Object o) {
    if (!(o instanceof Point3)) {
      return false;
    }
    Point3 p = (Point3) o;
    return p.x == x && p.y == y;
  }

  public int hashCode() {
    // Folds the high 32 bits into the low ones before narrowing to int.
    long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
    return (int) (bits ^ (bits >>> 32));
  }

  /** Orders points by x, then by y. */
  public int compareTo(Object o) {
    // Throws ClassCastException for anything but a Point3. Example: (1, 5) sorts before (2, 0),
    // and (1, 0) before (1, 5).
    Point3 p = (Point3) o;
    if (x != p.x) {
      return x < p.x ? -1 : 1;
    }
    if (y != p.y) {
      return y < p.y ? -1 : 1;
    }
    return 0;
  }

  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
