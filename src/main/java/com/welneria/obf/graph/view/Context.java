package com.welneria.obf.graph.view;

import com.welneria.graph.view.Context2;
import com.welneria.graph.view.Graph2DView;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;

/**
 * The nodes and edges of a view at a point: the hit test of {@link Context2}, with the first hit
 * node and edge at hand.
 */
public class Context extends Context2 {

  /** Collects every node, edge, bend, port and label of the view's graph at (x, y). */
  public Context(Graph2DView view, double x, double y) {
    super(view, x, y, false, HANDLE, LABEL, PORT, NODE, EDGE, EDGE_LABEL);
  }

  /** Returns the first node hit, or null. */
  public Node2 getNode() {
    return firstEdge();
  }

  /** Returns the first edge hit, or null. */
  public Edge getEdge() {
    return firstNode();
  }
}
