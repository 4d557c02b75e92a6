package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;

/**
 * Topological order by Kahn's algorithm: nodes without incoming edges come first, and removing
 * them frees the next ones. Nodes on cycles never become free and are left out of the order.
 */
class KahnSorter {

  private final Graph graph;

  KahnSorter(Graph graph) {
    this.graph = graph;
  }

  /** Returns the nodes in topological order. */
  public NodeList sort() {
    return sortFiltered(null);
  }

  /** Returns the nodes in topological order of the graph without the given edge. */
  public NodeList sortFiltered(Edge removed) {
    // These are in-degrees per node index that leave out the removed edge. With null, every edge
    // counts.
    int[] in = new int[graph.nodeCount()];
    NodeList free = new NodeList();
    for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
      Node2 v = it.node();
      for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
        if (e != removed) {
          in[v.index()]++;
        }
      }
      if (in[v.index()] == 0) {
        free.addLast(v);
      }
    }
    NodeList order = new NodeList();
    while (!free.isEmpty()) {
      Node2 v = free.pop();
      order.addLast(v);
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        // A node is freed exactly when its last counted incoming edge is used, so it enters free
        // once. If the order is shorter than nodeCount, the graph without the removed edge has a
        // cycle.
        if (e != removed && --in[e.target().index()] == 0) {
          free.addLast(e.target());
        }
      }
    }
    return order;
  }
}
