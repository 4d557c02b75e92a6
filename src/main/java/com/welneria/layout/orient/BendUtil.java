package com.welneria.layout.orient;

import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.geom.Point3;

/**
 * Helpers for the routes of edges.
 */
public class BendUtil {

  private BendUtil() {
  }

  /**
   * Makes every edge a straight line between the centers of its nodes; an edge from a node to
   * itself gets a small loop around the node's upper right corner.
   */
  public static void initBends(GraphModel g) {
    // Clears every edge first, so only self loops end up with bends and every other edge runs
    // straight between the node centers.
    prepare(g);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      EdgeGeometry eg = g.getEdgeGeometry(ec.edge());
      if (ec.edge().isSelfLoop()) {
        Node2 v = ec.edge().source();
        double w = g.getWidth(v);
        double h = g.getHeight(v);
        double cx = g.getCenterX(v);
        double cy = g.getCenterY(v);
        // A self loop leaves the middle of the right side and comes back at the middle of the top.
        // Its three bends stay 10 units clear of the box. Example: a 30 x 30 node centered at (50,
        // 50) gets bends (75, 50), (75, 25) and (50, 25).
        eg.setStartOffset(new Point3(w / 2, 0));
        eg.setEndOffset(new Point3(0, -h / 2));
        eg.addPoint(cx + w / 2 + 10, cy);
        eg.addPoint(cx + w / 2 + 10, cy - h / 2 - 10);
        eg.addPoint(cx, cy - h / 2 - 10);
      }
    }
  }

  /**
   * Takes the bends and port offsets off every edge, so that it runs straight between the centers
   * of its nodes.
   */
  public static void prepare(GraphModel g) {
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      EdgeGeometry eg = g.getEdgeGeometry(ec.edge());
      eg.clearPoints();
      // Null offsets put both ends at the node centers.
      eg.setStartOffset(null);
      eg.setEndOffset(null);
    }
  }
}
