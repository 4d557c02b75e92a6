package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;

/**
 * Reachability and connected components. Boolean arrays for nodes and edges are indexed by node
 * and edge index.
 */
public class ComponentLabeler {

  private ComponentLabeler() {
  }

  /**
   * Marks every node reachable from start, start included. With directed set, edges are only
   * followed from source to target; otherwise in both directions.
   */
  public static void labelReachable(Graph g, Node2 start, boolean directed, boolean[] reached) {
    // No edges are forbidden.
    labelReachable(g, start, directed, null, reached);
  }

  /**
   * Marks every node reachable from start without using the edges marked in forbidden (which may
   * be null).
   */
  public static void labelReachable(Graph g, Node2 start, boolean directed, boolean[] forbidden, boolean[] reached) {
    // Breadth first search. A node is marked when it is queued, so each node is queued at most
    // once.
    NodeList queue = new NodeList();
    // reached is not cleared first, so nodes already marked are neither queued nor expanded. The
    // array must cover every node index.
    reached[start.index()] = true;
    queue.addLast(start);
    while (!queue.isEmpty()) {
      Node2 v = (Node2) queue.removeFirst();
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        visit(e, e.target(), forbidden, reached, queue);
      }
      // An undirected search also walks in-edges backwards, from an edge's target to its source.
      if (!directed) {
        for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
          visit(e, e.source(), forbidden, reached, queue);
        }
      }
    }
  }

  private static void visit(Edge e, Node2 w, boolean[] forbidden, boolean[] reached, NodeList queue) {
    // A forbidden edge is not followed, but its end node may still be reached over another edge.
    if ((forbidden == null || !forbidden[e.index()]) && !reached[w.index()]) {
      reached[w.index()] = true;
      queue.addLast(w);
    }
  }

  /** Same as {@link #labelReachable(Graph, Node2, boolean, boolean[])}. */
  public static void label(Graph g, Node2 start, boolean directed, boolean[] reached) {
    labelReachable(g, start, directed, reached);
  }

  public static void markReachable(Graph g, Node2 start, boolean directed, boolean[] reached) {
    labelReachable(g, start, directed, reached);
  }

  /**
   * Numbers the connected components (edges taken in both directions) 0, 1, ... in the order of
   * their first nodes and stores each node's component number in the map.
   * @return the number of components.
   */
  public static int connectedComponents(Graph g, NodeIntMap compNum) {
    int[] comp = labelComponents(g);
    // Only the map gets the numbers, and a node is never left out.
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      compNum.setInt(it.node(), comp[it.node().index()]);
    }
    int count = 0;
    // Components are numbered 0 to count-1, so the largest number plus one is the count. An empty
    // graph gives 0.
    for (int i = 0; i < comp.length; i++) {
      count = Math.max(count, comp[i] + 1);
    }
    return count;
  }

  /** Returns the component number of each node, indexed by node index. */
  public static int[] labelComponents(Graph g) {
    // Node indices must run from 0 to nodeCount-1. -1 marks a node with no component yet.
    int[] comp = new int[g.nodeCount()];
    java.util.Arrays.fill(comp, -1);
    int c = 0;
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      Node2 v = it.node();
      // A node that is already numbered belongs to an earlier component.
      if (comp[v.index()] >= 0) {
        continue;
      }
      // A fresh array for each component, so only that component's nodes are numbered. This costs
      // one array of nodeCount entries per component.
      boolean[] r = new boolean[g.nodeCount()];
      labelReachable(g, v, false, r);
      for (int i = 0; i < r.length; i++) {
        if (r[i]) {
          comp[i] = c;
        }
      }
      c++;
    }
    return comp;
  }

  /** Returns whether every node can be reached from every other node along undirected edges. */
  public static boolean isConnected(Graph g) {
    // The empty graph counts as connected.
    if (g.nodeCount() == 0) {
      return true;
    }
    boolean[] r = new boolean[g.nodeCount()];
    // The graph is connected exactly when one search from any node reaches every node.
    labelReachable(g, g.firstNode(), false, r);
    for (int i = 0; i < r.length; i++) {
      if (!r[i]) {
        return false;
      }
    }
    return true;
  }

  /** Returns the nodes of each connected component, in the order of their first nodes. */
  public static NodeList[] splitComponents(Graph g) {
    int[] comp = labelComponents(g);
    int count = 0;
    for (int i = 0; i < comp.length; i++) {
      count = Math.max(count, comp[i] + 1);
    }
    NodeList[] lists = new NodeList[count];
    for (int i = 0; i < count; i++) {
      lists[i] = new NodeList();
    }
    for (NodeCursor it = g.nodes(); it.ok(); it.next()) {
      // Nodes are added in node order, so each list starts with the node that opened its
      // component.
      lists[comp[it.node().index()]].addLast(it.node());
    }
    return lists;
  }
}
