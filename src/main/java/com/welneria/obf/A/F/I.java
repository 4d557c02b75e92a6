package com.welneria.obf.A.F;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;

/**
 * Cycle search.
 */
public class I {

  private I() {
  }

  /**
   * Returns the edges of a cycle of the graph, in the order of the cycle, or an empty list if the
   * graph has none. With directed set, edges are followed from source to target only; otherwise
   * in both directions, and two edges between the same nodes form a cycle too.
   */
  public static ArcList findCycle(Graph g, boolean directed) {
    // Both arrays are indexed by node.index(), so node indices have to lie in 0 to nodeCount() -
    // 1.
    int n = g.nodeCount();
    // 0 unvisited, 1 on the current search path, 2 done
    int[] state = new int[n];
    // via[v] is the edge by which the search reached v; closeCycle walks these edges back.
    Edge[] via = new Edge[n];
    for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
      Node2 root = it.node();
      // A node reached from an earlier root is already done, so every node is searched only once.
      if (state[root.index()] != 0) {
        continue;
      }
      ArcList cycle = search(root, directed, state, via);
      if (cycle != null) {
        return cycle;
      }
    }
    // A graph without a cycle gives an empty list, never null.
    return new ArcList();
  }

  /** Depth first search from root, without recursion. */
  private static ArcList search(Node2 root, boolean directed, int[] state, Edge[] via) {
    java.util.ArrayDeque stack = new java.util.ArrayDeque();
    // One edge cursor is kept per stacked node, so a node's search carries on where it stopped
    // once its child is done.
    java.util.ArrayDeque cursors = new java.util.ArrayDeque();
    state[root.index()] = 1;
    stack.push(root);
    cursors.push(directed ? root.outEdges() : root.edges());
    while (!stack.isEmpty()) {
      Node2 v = (Node2) stack.peek();
      EdgeCursor ec = (EdgeCursor) cursors.peek();
      if (!ec.ok()) {
        // All edges of v have been tried: v leaves the current path and is never entered again.
        state[v.index()] = 2;
        stack.pop();
        cursors.pop();
        continue;
      }
      Edge e = ec.edge();
      // The cursor moves on before e is handled, so e is not taken up again when the search comes
      // back to v.
      ec.next();
      // Undirected search does not walk back over the edge that led to v. A second edge to the
      // same parent is walked, which is how two parallel edges form a cycle.
      if (!directed && e == via[v.index()]) {
        continue;
      }
      // For a self loop, w is v itself, which is on the path, so the loop alone is returned as the
      // cycle.
      Node2 w = e.opposite(v);
      // w is on the current path, so e closes a cycle. A node that is already done opens no cycle
      // and is passed over.
      if (state[w.index()] == 1) {
        return closeCycle(v, w, e, via);
      }
      if (state[w.index()] == 0) {
        state[w.index()] = 1;
        via[w.index()] = e;
        stack.push(w);
        cursors.push(directed ? w.outEdges() : w.edges());
      }
    }
    return null;
  }

  /** Builds the cycle w ... v followed by the closing edge from v back to w. */
  private static ArcList closeCycle(Node2 v, Node2 w, Edge closing, Edge[] via) {
    // The list runs w, ..., v, then the closing edge. Example: path a-b, b-c found by the search
    // plus the edge c-a gives [a-b, b-c, c-a].
    ArcList cycle = new ArcList();
    cycle.addLast(closing);
    Node2 u = v;
    // This ends because w lies on the path from the root to v, so following via back from v
    // reaches it.
    while (u != w) {
      Edge e = via[u.index()];
      cycle.addFirst(e);
      u = e.opposite(u);
    }
    return cycle;
  }
}
