package com.welneria.layout.orient;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.Point3;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Graph model that keeps the geometry of its nodes and edges itself. Nodes start as 30 x 30
 * boxes at the origin and edges as straight lines between the node centers.
 */
public class DefaultGraphModel extends GraphModel {

  /**
   * Geometry is made on first request and kept, so later calls for the same node or edge return
   * the same object and changes to it last.
   */
  private final HashMap nodeGeometry = new HashMap();
  private final HashMap edgeGeometry = new HashMap();

  /**
   * Never returns null. A node not seen before gets a new 30 x 30 box at (0, 0), which is stored.
   */
  public Bounds getNodeGeometry(Node2 node) {
    NodeBox b = (NodeBox) nodeGeometry.get(node);
    if (b == null) {
      b = new NodeBox();
      nodeGeometry.put(node, b);
    }
    return b;
  }

  /**
   * Never returns null. An edge not seen before gets an empty route with null offsets, which runs
   * straight between the centers.
   */
  public EdgeGeometry getEdgeGeometry(Edge edge) {
    EdgeRoute r = (EdgeRoute) edgeGeometry.get(edge);
    if (r == null) {
      r = new EdgeRoute();
      edgeGeometry.put(edge, r);
    }
    return r;
  }

  /**
   * This model holds no labels: it always returns an empty array.
   */
  public PlotContext[] getNodeContexts(Node2 node) {
    return new PlotContext[0];
  }

  public ContourContext[] getEdgeContexts(Edge edge) {
    return new ContourContext[0];
  }

  public Node2 getNodeOf(PlotContext context) {
    return null;
  }

  public Edge getEdgeOf(ContourContext context) {
    return null;
  }

  /** Box of a node. */
  static class NodeBox extends EdgeCost implements Bounds {
    NodeBox() {
      // Upper left corner at the origin with size 30 by 30, so a new node is centered at (15, 15).
      super(0, 0, 30, 30);
    }

    /**
     * Writes the x, y, width and height fields inherited from EdgeCost.
     */
    public void setLocation(double x, double y) {
      this.x = x;
      this.y = y;
    }

    public void setSize(double width, double height) {
      this.width = width;
      this.height = height;
    }
  }

  /** Route of an edge. */
  static class EdgeRoute implements EdgeGeometry {
    /**
     * Bend points are held in order from the source end.
     */
    private final ArrayList points = new ArrayList();
    private Point3 start;
    private Point3 end;

    public int pointCount() {
      return points.size();
    }

    public Point3 getPoint(int index) {
      return (Point3) points.get(index);
    }

    public void addPoint(double x, double y) {
      points.add(new Point3(x, y));
    }

    public void clearPoints() {
      points.clear();
    }

    public Point3 getStartOffset() {
      return start;
    }

    public Point3 getEndOffset() {
      return end;
    }

    public void setStartOffset(Point3 offset) {
      start = offset;
    }

    public void setEndOffset(Point3 offset) {
      end = offset;
    }
  }
}
