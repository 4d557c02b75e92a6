package com.welneria.obf.A.placement;

import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;

/**
 * Label model that puts the label anywhere: the value is the offset of the label's upper left
 * corner from the node's upper left corner.
 */
public class FreeSampler implements ContourSampler {

  private final Offsets offset = new Offsets(0, 0);

  /** Sets the offset new labels start with. */
  public void setOffset(double x, double y) {
    offset.set(x, y);
  }

  public Object getDefaultValue() {
    // A copy is returned, so a later setOffset does not move labels that already have this value.
    return new Offsets(offset.x, offset.y);
  }

  public Point3 computePosition(Point2 size, Figure node, Object value) {
    // Null or any value that is not an Offsets falls back to the offset for new labels.
    Offsets o = value instanceof Offsets ? (Offsets) value : offset;
    // The label size is not used. For example, a node at left 10, top 20 with offset (5, -15)
    // gives (15, 5).
    return new Point3(node.getLeft() + o.x, node.getTop() + o.y);
  }

  public Object computeValue(EdgeCost bounds, Figure node) {
    // Inverse of computePosition: the box corner minus the node corner.
    return new Offsets(bounds.getX() - node.getLeft(), bounds.getY() - node.getTop());
  }

  /** Offset of a freely placed label. */
  public static class Offsets {
    double x;
    double y;

    public Offsets(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public void set(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }
  }
}
