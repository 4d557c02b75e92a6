package com.welneria.obf.graph.view;

import com.welneria.graph.view.EdgeModel;
import com.welneria.layout.orient.ContourContext;
import com.welneria.obf.A.I.F;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.geom.EdgeCost;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Label of an edge; it is centered on the middle of the edge's line.
 */
public class EdgeLabel extends F implements ContourContext {

  /**
   * Realizer of the edge the label belongs to. It is null until setOwner is called.
   */
  private EdgeModel owner;

  public EdgeLabel() {
    this("");
  }

  public EdgeLabel(String text) {
    setText(text);
  }

  public void setOwner(EdgeModel owner) {
    this.owner = owner;
    // The anchor depends on the owner, so the label is invalidated whenever the owner changes.
    invalidate();
  }

  public EdgeModel getRealizer() {
    return owner;
  }

  /** Returns the edge the label belongs to, or null. */
  public Edge getOwner() {
    return owner == null ? null : owner.getEdge();
  }

  public Node2 getHost() {
    // An edge label has no host node.
    return null;
  }

  /** Returns the middle of the edge's line, or null while the edge is not in a graph. */
  private Point2D anchor() {
    if (owner == null || owner.getEdge() == null || owner.getGraph() == null) {
      return null;
    }
    Point2D.Double[] p = owner.getControlPoints();
    // Finds the point halfway along the polyline of control points. E.g. segments of lengths 4 and
    // 6 give a total of 10, and the middle lies 1 into the second segment.
    double total = 0;
    for (int i = 0; i + 1 < p.length; i++) {
      total += p[i].distance(p[i + 1]);
    }
    double half = total / 2;
    for (int i = 0; i + 1 < p.length; i++) {
      double d = p[i].distance(p[i + 1]);
      // Zero length segments are skipped, so there is no division by zero.
      if (d >= half && d > 0) {
        return new Point2D.Double(p[i].x + (p[i + 1].x - p[i].x) * half / d, p[i].y + (p[i + 1].y - p[i].y) * half / d);
      }
      half -= d;
    }
    // Reached when the polyline has zero total length. The first control point itself is returned.
    return p[0];
  }

  public void updateBounds() {
    Point2D a = anchor();
    if (a != null) {
      // Centers the label box on the anchor. Without an anchor the bounds stay as they were.
      setBounds(a.getX() - getWidth() / 2, a.getY() - getHeight() / 2);
    }
  }

  /** The offset of an edge label is kept in world coordinates. */
  public EdgeCost getBounds() {
    return new EdgeCost(getOffsetX(), getOffsetY(), getWidth(), getHeight());
  }

  /** Grows the box to take in the label; a box of negative width is replaced. */
  public void unionBounds(Rectangle2D r) {
    // Null or empty text, or an edge outside a graph, adds nothing to the box.
    if (getText() == null || getText().length() == 0 || anchor() == null) {
      return;
    }
    EdgeCost b = getBounds();
    Rectangle2D l = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
    // A negative width marks an empty box, so the label's box replaces it rather than being joined
    // with it.
    if (r.getWidth() < 0) {
      r.setFrame(l);
    } else {
      Rectangle2D.union(r, l, r);
    }
  }

  public boolean needsUpdate() {
    return true;
  }
}
