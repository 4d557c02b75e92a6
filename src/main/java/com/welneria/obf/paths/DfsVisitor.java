package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;

/**
 * Depth first search over a graph. Subclasses override the hooks they need: every discovered
 * node is passed to visitNode with its discovery number, every edge looked at from a node u to
 * onEdge and visitEdge (with whether it leads to an undiscovered node), tree edges also to
 * onTreeEdge, and onNode is called when the search meets a node that is still on its current
 * path, which means a cycle. Edges are followed from source to target unless the search is
 * undirected; a reversed search follows them from target to source.
 */
public class DfsVisitor {

  private boolean undirected;
  private boolean reverse;
  private boolean visitAll;
  private boolean recursive = true;

  /**
   * Per node index: 0 means not yet discovered, 1 means on the current path, and 2 means finished.
   */
  private int[] state;
  private int counter;

  public void setUndirected(boolean undirected) {
    this.undirected = undirected;
  }

  public void setDirected(boolean directed) {
    this.undirected = !directed;
  }

  public void setReverse(boolean reverse) {
    this.reverse = reverse;
  }

  /** Whether {@link #run(Graph, Node2)} goes on from the other nodes once the start is done. */
  public void setVisitAll(boolean visitAll) {
    this.visitAll = visitAll;
  }

  /** Kept for callers; the search never recurses on the Java stack. */
  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  protected void visitNode(Node2 node, int number) {
  }

  protected void onEdge(Edge e, Node2 u, boolean firstVisit) {
  }

  protected void visitEdge(Edge e, Node2 u, boolean firstVisit) {
  }

  protected void onTreeEdge(Edge e, Node2 child) {
  }

  protected void onNode(Node2 v) {
  }

  /** Called when the search has finished a node. */
  protected void finishNode(Node2 v) {
  }

  /** Searches from the start node (and on from the others when visitAll is set). */
  public void run(Graph g, Node2 start) {
    // The array is indexed by Node2.index(), so every node index must be below nodeCount.
    state = new int[g.nodeCount()];
    counter = 0;
    if (start != null) {
      search(start);
    }
    // With a null start, every node becomes a root in turn, in the graph's iteration order.
    if (visitAll || start == null) {
      for (NodeIterator it = g.nodes(); it.ok(); it.next()) {
        if (state[it.node().index()] == 0) {
          search(it.node());
        }
      }
    }
  }

  /** Searches the whole graph, starting again at every node not yet reached. */
  public void run(Graph g) {
    run(g, null);
  }

  public void check(Graph g) {
    run(g, null);
  }

  /**
   * Phase 0 walks outgoing edges (incoming when reversed). Phase 1 walks the other side and is
   * only entered in an undirected search.
   */
  private Edge first(Node2 v, int phase) {
    if (phase == 0) {
      return reverse ? v.firstInEdge() : v.firstOutEdge();
    }
    return reverse ? v.firstOutEdge() : v.firstInEdge();
  }

  private Edge next(Edge e, int phase) {
    // Out edges are followed in phase 0 without reverse, or in phase 1 with reverse.
    boolean out = (phase == 0) != reverse;
    return out ? e.nextOutEdge() : e.nextInEdge();
  }

  private void search(Node2 root) {
    // Three parallel stacks replace recursion, so deep graphs cannot overflow the Java stack. Each
    // cursor array is changed in place.
    java.util.ArrayDeque nodes = new java.util.ArrayDeque();
    java.util.ArrayDeque edges = new java.util.ArrayDeque();
    java.util.ArrayDeque phases = new java.util.ArrayDeque();
    discover(root);
    nodes.push(root);
    edges.push(new Edge[] {first(root, 0)});
    phases.push(new int[] {0});
    while (!nodes.isEmpty()) {
      Node2 v = (Node2) nodes.peek();
      Edge[] cur = (Edge[]) edges.peek();
      int[] phase = (int[]) phases.peek();
      // This node's edges of the current phase are used up.
      if (cur[0] == null) {
        if (phase[0] == 0 && undirected) {
          phase[0] = 1;
          cur[0] = first(v, 1);
          continue;
        }
        // Set to finished before the hook, so later edges into this node are no longer reported as
        // cycles.
        state[v.index()] = 2;
        finishNode(v);
        nodes.pop();
        edges.pop();
        phases.pop();
        continue;
      }
      Edge e = cur[0];
      // Advanced before any child is pushed, so the search resumes after e when the child is done.
      cur[0] = next(e, phase[0]);
      Node2 w = e.opposite(v);
      boolean fresh = state[w.index()] == 0;
      onEdge(e, v, fresh);
      visitEdge(e, v, fresh);
      if (fresh) {
        onTreeEdge(e, w);
        discover(w);
        nodes.push(w);
        // The second slot keeps the tree edge that reached w, so an undirected search does not
        // report that edge, seen back from w, as a cycle.
        edges.push(new Edge[] {first(w, 0), e});
        phases.push(new int[] {0});
      } else if (state[w.index()] == 1
          && !(undirected && (w == v || (cur.length > 1 && cur[1] == e)))) {
        // Back edge to a node on the current path. An undirected search skips self loops and the
        // edge to the parent.
        onNode(w);
      }
    }
  }

  private void discover(Node2 v) {
    state[v.index()] = 1;
    visitNode(v, counter++);
  }
}
