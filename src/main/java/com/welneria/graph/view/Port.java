package com.welneria.graph.view;

import java.awt.geom.Point2D;

/**
 * End point of an edge at one of its nodes, given as an offset from the node's center.
 */
public class Port {

  private final EdgeModel owner;
  private double offsetX;
  private double offsetY;

  public Port(EdgeModel owner, double offsetX, double offsetY) {
    this.owner = owner;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  public EdgeModel getRealizer() {
    return owner;
  }

  public double getOffsetX() {
    return offsetX;
  }

  public double getOffsetY() {
    return offsetY;
  }

  public void setOffset(double x, double y) {
    offsetX = x;
    offsetY = y;
    owner.invalidate();
  }

  /** Returns whether this is the source port of its edge. */
  public boolean isSource() {
    return owner.getSourcePort() == this;
  }

  /** Returns the absolute position of the port, or null while the edge is not in a graph. */
  public Point2D getLocation() {
    if (owner.getGraph() == null) {
      return null;
    }
    return isSource() ? owner.getSourcePoint2D() : owner.getTargetPoint2D();
  }

  /** Returns whether (x, y) lies within 3 units of the port. */
  public boolean contains(double x, double y) {
    Point2D p = getLocation();
    return p != null && p.distanceSq(x, y) <= 9;
  }
}
