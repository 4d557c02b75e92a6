/*
 * Lays out a graph one component at a time, then places each component as a whole.
 * layoutComponents splits the graph into components and lays each one out as a tree. It records
 * that layout's bounds under the component's first node, then removes every other node, so one
 * node per component remains, sized to its component's bounding box. placeComponents reads where
 * each first node now sits, turns the component toward its outside neighbours and moves it there.
 * Both methods share the fields below, and placeComponents must follow layoutComponents, since it
 * clears them.
 */
package com.welneria.obf.organic;

import com.welneria.obf.graphs.algo.GraphAlgorithms;
import com.welneria.obf.graphs.base.Edge;
import com.welneria.obf.graphs.base.EdgeCursor;
import com.welneria.obf.graphs.base.EdgeList;
import com.welneria.obf.graphs.base.Node2;
import com.welneria.obf.graphs.base.NodeCursor;
import com.welneria.obf.graphs.base.NodeIntMap;
import com.welneria.obf.graphs.base.NodeList;
import com.welneria.obf.graphs.geom.Point;
import com.welneria.obf.graphs.geom.Size;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graphs.layout.tree.TreeLayouter;
import com.welneria.obf.graphs.util.NodeRemover;

import java.awt.Rectangle;

/**
 * Internal layouter to support layout of separated components. Not intended for public use.
 */
class ComponentLayouter {
  GraphModel graph;
  /**
   * For each component's first node, this holds the tree layout's bounding box position with the
   * node's former size, which placeComponents uses to restore that size.
   */
  NodeIntMap layoutResult;
  /**
   * Edge lists indexed in parallel with components; each one is re-added to the graph before its
   * component's tree layout.
   */
  EdgeList[] groupPartitions;
  NodeList[] components;
  NodeRemover gridHelper;
  boolean changed = false;

  ComponentLayouter(GraphModel graph) {
    this.graph = graph;
  }

  void layoutComponents() {
    layoutResult = graph.createNodeIntMap();
    gridHelper = new NodeRemover(graph);
    components = GraphAlgorithms.partitionChains(graph);
    groupPartitions = GraphAlgorithms.buildPaths(graph, components);
    TreeLayouter treeLayouter = new TreeLayouter();

    if (components.length == 1 && components[0].size() == graph.nodeCount()) {
      treeLayouter.setLeafAngle(360);
    } else {
      treeLayouter.setLeafAngle(360);
    }

    // All nodes are removed first, and each pass re-adds one partition's edges and endpoints
    // before the tree layout runs.
    gridHelper.removeAllNodes();
    for (int i = 0; i < groupPartitions.length; i++) {
      updateEdgePaths(groupPartitions[i].edges());
      treeLayouter.layoutTree(graph);
      Node2 firstNode = components[i].first();
      Size size = graph.getNodeSize(firstNode);
      Rectangle r = graph.getBounds2();
      // The first node takes the size of the whole layout bounds, while the stored rectangle keeps
      // the box's position but the node's former size.
      graph.setNodeSize(firstNode, r.width, r.height);
      r.setSize((int) size.getX(), (int) size.getY());
      layoutResult.setBounds(firstNode, r);
      while (!graph.isQueueEmpty()) {
        graph.processNode(graph.nextQueued());
      }
    }
    gridHelper.removePending();
    for (int i = 0; i < components.length; i++)  {
      NodeCursor nc = components[i].nodes();
      if (nc.valid()) { 
        // the first node of each component stays
        nc.node();
        nc.next();
        // Removing the rest leaves one node per component, sized to its component's bounds as set
        // above.
        while (nc.valid()) {
          gridHelper.removeNode(nc.node());
          nc.next();
        }
      }
    }
  }

  void placeComponents() {
    gridHelper.removePending();
    // Values are the component index plus one, so 0 marks a node in no component.
    int[] groupIndex = new int[graph.nodeCount()];
    for (int i = 0; i < components.length; i++) {
      NodeCursor nc = components[i].nodes();
      while (nc.valid()) {
        groupIndex[nc.node().index()] = i+1;
        nc.next();
      }
    }
    for (int i = 0; i < components.length; i++) {
      NodeList c = components[i];
      Node2 node = c.first();
      Point center = graph.getCenter(node);
      Rectangle bounds = (Rectangle) layoutResult.getBounds(node);
      Size size = graph.getNodeSize(node);
      
      // Top-left of the first node as placed now; e.g. center (100, 50) and size 40x20 give (80,
      // 40), and stored bounds at (10, 5) give a shift of (70, 35).
      double ox = center.getX() - size.getX() / 2;
      double oy = center.getY() - size.getY() / 2;
      
      double nx = bounds.x;
      double ny = bounds.y;
      
      double dx = ox - nx;
      double dy = oy - ny;
      
      graph.setNodeSize(node, bounds.width, bounds.height);
      
      // rotateNodes turns about the origin, so centering this node there keeps it fixed while the
      // rest of its component turns.
      graph.setNodeCenterXY(node, 0, 0);
      
      int group = groupIndex[node.index()];
      double ax = 0, ay = 0;
      // Sums unit vectors pointing from each neighbour in another component toward this node's
      // placed center; one neighbour directly to the left gives (1, 0), which leaves the rotation
      // as identity.
      for (EdgeCursor ec = node.edges(); ec.valid(); ec.next()) {
        Edge e = ec.edge();
        Node2 rootNode = e.opposite(node);
        if (groupIndex[rootNode.index()] != group) {
          double ddx = (center.getX() - graph.getX(rootNode));
          double ddy = (center.getY() - graph.getY(rootNode));
          double d = Math.sqrt(ddx * ddx + ddy * ddy);
          ddx /= d;
          ddy /= d;
          ax += ddx;
          ay += ddy;
         }
      }
      // Rotation is skipped only when both summed components are exactly zero, so a pull along a
      // single axis is still applied.
      if (ax != 0 || ay != 0) {
        double d = Math.sqrt(ax * ax + ay * ay);
        ax /= d;
        ay /= d;
        rotateNodes(c.nodes(), ax, ay);
      }
      
      for (NodeCursor nc = c.nodes(); nc.valid(); nc.next()) {
        Node2 n = nc.node();
        graph.translateNode(n, dx, dy);
      }
    }
    graph.applyBounds(layoutResult);
    // With these cleared, placeComponents cannot run again without a new layoutComponents call.
    groupPartitions = null;
    components = null;
    gridHelper = null;
  }

  /**
   * Rotates each node about the origin by the angle whose cosine is dx and sine is dy, so the pair
   * must be a unit vector; (0, 1) turns (1, 0) into (0, 1), a quarter turn.
   */
  void rotateNodes(NodeCursor nc, double dx, double dy) {
    double x, y;
    for (nc.rewind(); nc.valid(); nc.next()) {
      Node2 node = nc.node();
      x = graph.getX(node);
      y = graph.getY(node);
      graph.setNodeCenterXY(nc.node(), x * dx - y * dy, x * dy + dx * y);
    }
  }

  void updateEdgePaths(EdgeCursor ec) {
    // nodes and edges not yet
    // present in graph get added
    for (ec.rewind(); ec.valid(); ec.next()) {
      Edge e = ec.edge();
      // Endpoints are added before the edge, so the edge never refers to a node absent from the
      // graph.
      if (!graph.containsNode(e.source())) {
        graph.addNode(e.source());
      }
      if (!graph.containsNode(e.target())) {
        graph.addNode(e.target());
      }
      if (!graph.containsEdge(e)) {
        graph.addEdge(e);
      }
    }
  }
}
