package com.welneria.obf.graph.geom;

/**
 * Width and height of a box.
 */
public class Point2 {

  public double width;
  public double height;

  public Point2(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public Point2(Point2 d) {
    this(d.width, d.height);
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  /** Returns the width; extents use two of these as corner points. */
  public double getX() {
    return width;
  }

  /** Returns the height; extents use two of these as corner points. */
  public double getY() {
    return height;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Point2)) {
      return false;
    }
    Point2 d = (Point2) o;
    // Exact comparison of the doubles, with no tolerance.
    return d.width == width && d.height == height;
  }

  public int hashCode() {
    // The sum of the bit patterns is cut to its low 32 bits.
    return (int) (Double.doubleToLongBits(width) * 31 + Double.doubleToLongBits(height));
  }

  public String toString() {
    return "[" + width + " x " + height + "]";
  }
}
