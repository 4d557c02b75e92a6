package com.welneria.obf.graph.geom;

/**
 * Axis-parallel rectangle given by its upper left corner and its size.
 */
public class EdgeCost {

  public double x;
  public double y;
  public double width;
  public double height;

  public EdgeCost(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public EdgeCost(Point3 location, Point2 size) {
    this(location.x, location.y, size.width, size.height);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public double width() {
    return width;
  }

  public double height() {
    return height;
  }

  /** Returns the upper left corner. */
  public Point3 origin() {
    // Each call builds a new point; changing it does not move the rectangle.
    return new Point3(x, y);
  }

  public Point3 getLocation() {
    return origin();
  }

  public Point2 getSize() {
    return new Point2(width, height);
  }

  public Point3 getCenter() {
    return new Point3(x + width / 2, y + height / 2);
  }

  /** Returns whether the point lies in the rectangle or on its border. */
  public boolean contains(double px, double py) {
    // The border counts as inside: a point at x + width is contained.
    return px >= x && px <= x + width && py >= y && py <= y + height;
  }

  /** Returns whether the two rectangles share an inner point. */
  public boolean intersects(EdgeCost r) {
    // Strict comparisons: rectangles that only touch, such as one ending at x = 10 and one
    // starting there, do not intersect.
    return r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
  }

  public String toString() {
    return "[" + x + ", " + y + ", " + width + " x " + height + "]";
  }
}
