package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.EdgeCursor;

public final class GraphProperties {
  private GraphProperties() {}

  /**
   * Returns true if the graph has a cycle.
   */
  public static boolean hasCycle(Graph g) {
    int[] position = new int[g.nodeIndexLimit()];
    return !TopologicalSort.isAcyclic(g,position);
  }


  /**
   * Returns true if the graph does not have a cycle.
   */
  public static boolean isAcyclic(Graph g) {
    return !hasCycle(g);
  }


  /**
   * Returns true if the graph has a bipartition.
   */
  public static boolean isBipartite(Graph g) {
    return BipartiteChecker.isBipartite(g);
  }

  /**
   * Tests for chordality.
   */
  public static boolean isChordal(Graph g) {
    return ComponentLabeler.chordal(g);
  }

  /**
   * Returns true if the graph is connected.
   */
  public static boolean isStronglyConnected(Graph g) {
    return ComponentLabeler.isStronglyConnected(g);
  }

  /**
   * Returns true if the graph is weakly connected.
   */
  public static boolean isWeaklyConnected(Graph g) {
    return ComponentLabeler.isWeaklyConnected(g);
  }

  /**
   * Returns true if the graph is a planar.
   */
  public static boolean isPlanar(Graph g) {
    PlanarityTest pt = new PlanarityTest();
    return pt.testPlanarity(g);
  }

  public static boolean hasMaxDegree(Graph g,int k) {
    return PathDecomposer.isBoundedBy(g,k);
  }

  public static boolean isRegular(Graph g) {
    return PathDecomposer.isArborescence(g);
  }

  public static boolean isSubcubic(Graph g) {
    return PathDecomposer.isForest(g);
  }

  public static boolean isComplete(Graph g) {
    return PathDecomposer.isRootedTreeByTraversal(g);
  }

  /**
   * Tests if there are no loops at any vertex.
   */
  public static boolean hasNoLoops(Graph g) {
    EdgeCursor eit = g.arcs();
    while (eit.hasNext()) {
      Edge edge = eit.current();
      // One self-loop is enough to fail the test. An empty graph passes.
      if (edge.isLoop()) {
        return false;
      }
      eit.advance();
    }
    return true;
  }


  /**
   * Tests if the graph has no parallel out-edges.
   */
  public static boolean hasNoParallelOutArcs(Graph g) {
    // Each node stamps its neighbours with its own index+1, so the array never needs clearing
    // between nodes. The initial 0 never matches a stamp.
    int[] mark = new int[g.nodeCount()];
    NodeIterator vit = g.nodes();
    while (vit.hasNext()) {
      Node2 vq = vit.next();
      // Adding 1 keeps node 0's stamp distinct from an unmarked slot.
      int m = vq.index()+1; // make a nonzero
      NodeIterator neighbors = vq.outNeighbors();
      while (neighbors.hasNext()) {
        Node2 v = neighbors.next();
        int i = v.index();
        // Meeting the same stamp twice in one neighbour scan means two arcs share both endpoints.
        if (mark[i] == m) {
          return false;
        }
        mark[i] = m;
        neighbors.advance();
      }
      vit.advance();
    }
    return true;
  }


  /**
   * Tests if the graph has no parallel in-edges.
   */
  public static boolean hasNoParallelInArcs(Graph g) {
    int[] mark = new int[g.nodeCount()];
    NodeIterator vit = g.nodes();
    while (vit.hasNext()) {
      Node2 vq = vit.next();
      int m = vq.index()+1; // make a nonzero
      NodeIterator neighbors = vq.inNeighbors();
      while (neighbors.hasNext()) {
        Node2 v = neighbors.next();
        int i = v.index();
        if (mark[i] == m) {
          return false;
        }
        mark[i] = m;
        neighbors.advance();
      }
      vit.advance();
    }
    return true;
  }
}
