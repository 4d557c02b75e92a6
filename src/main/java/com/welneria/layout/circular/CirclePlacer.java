package com.welneria.layout.circular;

import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.geom.Point3;

import java.util.Iterator;

/**
 * Puts nodes on a circle at equal angular steps, in the order given, starting at the start angle
 * and going counterclockwise (in screen coordinates, where y grows downward) or clockwise.
 */
public class CirclePlacer {

  private Point3 center = new Point3(0, 0);
  private double radius;
  private double startAngle;
  private boolean clockwise;

  public void setCenter(Point3 center) {
    this.center = center;
  }

  public void setRadius(double radius) {
    this.radius = radius;
  }

  public double getRadius() {
    return radius;
  }

  public void setStartAngle(double angle) {
    this.startAngle = angle;
  }

  public void setClockwise(boolean clockwise) {
    this.clockwise = clockwise;
  }

  /**
   * Returns the smallest radius at which nodes of the given largest diagonal, placed at equal
   * steps, keep the spacing between neighbours.
   */
  public static double radiusFor(int count, double maxDiagonal, double spacing) {
    // With one node or none the radius is 0, and a single node lands on the center.
    if (count < 2) {
      return 0;
    }
    // Neighbours 2π/n apart lie 2r·sin(π/n) apart; setting that to diagonal plus spacing gives r.
    // For 4 nodes, diagonal 40 and spacing 30: 70 / (2 · 0.707) ≈ 49.5.
    return (maxDiagonal + spacing) / (2 * Math.sin(Math.PI / count));
  }

  /**
   * Places the nodes; the first one at the given angle. The nodes must belong to a
   * {@link GraphModel}.
   */
  public void placeNodes(Iterator nodes, double firstAngle) {
    // The count is needed before the first angle step, so the iterator is drained into a list
    // first.
    java.util.ArrayList list = new java.util.ArrayList();
    while (nodes.hasNext()) {
      list.add(nodes.next());
    }
    int n = list.size();
    for (int i = 0; i < n; i++) {
      Node2 v = (Node2) list.get(i);
      // The step is 2π/n; clockwise flips its sign. n is at least 1 here because the loop body
      // runs.
      double a = firstAngle + (clockwise ? -1 : 1) * 2 * Math.PI * i / n;
      // Throws ClassCastException if the node's graph is not a GraphModel.
      GraphModel g = (GraphModel) v.getGraph();
      g.setNodeCenterXY(v, center.getX() + radius * Math.cos(a), center.getY() + radius * Math.sin(a));
    }
  }

  public void placeNodes(Iterator nodes) {
    placeNodes(nodes, startAngle);
  }
}
