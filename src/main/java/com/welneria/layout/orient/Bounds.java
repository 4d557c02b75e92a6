package com.welneria.layout.orient;

/**
 * Position and size of a node: (x, y) is the upper left corner.
 */
public interface Bounds {

  public double getX();

  public double getY();

  public double getWidth();

  public double getHeight();

  /** Moves the upper left corner to (x, y). */
  public void setLocation(double x, double y);

  /** Sets the width and height. */
  public void setSize(double width, double height);

  /**
   * Short names that lead to the getters, so an implementation provides only the getters.
   */
  public default double x() {
    return getX();
  }

  public default double y() {
    return getY();
  }

  public default double width() {
    return getWidth();
  }

  public default double height() {
    return getHeight();
  }

  /**
   * The center comes from the upper left corner. Example: x 10 and width 30 give a center x of 25.
   */
  public default double getCenterX() {
    return getX() + getWidth() / 2;
  }

  public default double getCenterY() {
    return getY() + getHeight() / 2;
  }
}
