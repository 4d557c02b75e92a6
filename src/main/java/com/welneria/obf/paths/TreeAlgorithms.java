package com.welneria.obf.paths;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.util.Comparators;
import com.welneria.obf.graph.util.heap.HeapSearchFrontier;
import com.welneria.obf.graph.util.heap.SearchFrontier;

import java.util.Arrays;

public class TreeAlgorithms {
  /**
   * Construct a minimum spanning forest by growing trees from single nodes.
   * @param g the input graph
   * @param w the cost function
   * @return the edges of the spanning tree
   */
  public static ArcList shortestPathTree(Graph g,CostFunction w) {
    return dijkstra(g,w);
  }

  /**
   * Construct the MST of a connected graph.
   * @param g the input graph
   * @param w the cost function
   * @return the edges of the spanning tree
   */
  public static ArcList minimumSpanningTree(Graph g,CostFunction w) {
    ArcList t = new ArcList();
    NodeSets sets = new NodeSets(g);
    int size = g.nodeCount();

    g.prepare();
    collectSpanningEdges(new ArcList(g.arcs()),w,sets,t);

    return t;
  }


  private static void collectSpanningEdges(ArcList edges,
                                           CostFunction w,
                                           NodeSets sets,
                                           ArcList t) {
    // Ascending cost order makes the first edge joining two separate sets the cheapest such edge,
    // which gives Kruskal's minimum spanning forest.
    edges.sort(Comparators.byDoubleKey(w));
    EdgeCursor it = edges.cursor();
    while (it.hasNext()) {
      Edge edge = it.current();
      Node2 vs = edge.source();
      Node2 vt = edge.target();
      // An edge whose ends are already in one set would close a cycle, so it is skipped. Skipped
      // edges and loops never enter the tree.
      if (!sets.connected(vs,vt)) {
        t.add(edge);
        sets.union(vs,vt);
      }
      it.advance();
    }
  }


  /**
   * Grows the trees node by node, always taking the cheapest edge that
   * reaches a node not yet in a tree.
   */
  public static ArcList dijkstra(Graph g,CostFunction w) {
    ArcList t = new ArcList();
    SearchFrontier q = new HeapSearchFrontier(g);
    double[] distance = new double[g.nodeCount()];
    // Positive infinity means the node has not been reached by any edge yet.
    Arrays.fill(distance,Double.POSITIVE_INFINITY);
    Edge[] pred = new Edge[g.nodeCount()];
    NodeIterator it = g.nodes();

    while (it.hasNext()) {
      // Every node starts with an infinite key, so an unreached node pops only after all reachable
      // ones and then starts a new tree. This yields a forest on disconnected graphs.
      q.insert(it.node(),Double.POSITIVE_INFINITY);
      it.advance();
    }

    while (!q.isEmpty()) {
      Node2 vsource = q.pop();
      int isource = vsource.index();

      // A finite distance means the node was reached, so its best edge joins the tree. An infinite
      // one marks a tree root, which has no edge.
      if (distance[isource] != Double.POSITIVE_INFINITY) {
        t.add(pred[isource]);
      }

      // Negative infinity marks the node as finished: no cost is below it, so the relaxations
      // below never change it again.
      distance[isource] = Double.NEGATIVE_INFINITY;

      for (Edge edge = vsource.firstOut(); edge != null;
           edge = edge.nextOut()) {
        Node2 vtarget = edge.target();
        int itarget = vtarget.index();
        // The key is the single edge cost, not a path length, so trees grow by the cheapest
        // connecting edge.
        double dnew = w.cost(edge);
        if (dnew < distance[itarget]) {
          q.decreaseKey(vtarget,dnew);
          distance[itarget] = dnew;
          pred[itarget] = edge;
        }
      }

      // In-edges are relaxed too, so edge direction is ignored and the tree spans the underlying
      // undirected graph.
      for (Edge edge = vsource.firstIn(); edge != null;
           edge = edge.nextIn()) {
        Node2 vtarget = edge.source();
        int itarget = vtarget.index();
        double dnew = w.cost(edge);
        if (dnew < distance[itarget]) {
          q.decreaseKey(vtarget,dnew);
          distance[itarget] = dnew;
          pred[itarget] = edge;
        }
      }
    }

    return t;
  }


  /**
   * Construct a spanning forest, containing the edges that can be added without
   * creating a cycle.
   * @param g the input graph
   * @return the spanning forest
   */
  public static ArcList spanningForest(Graph g) {
    ArcList t = new ArcList();
    NodeSets sets = new NodeSets(g);
    EdgeCursor it = g.arcs();

    while (it.hasNext()) {
      Edge edge = it.current();
      Node2 vs = edge.source();
      Node2 vt = edge.target();
      if (!sets.connected(vs,vt)) {
        t.add(edge);
        sets.union(vs,vt);
      }
      it.advance();
    }

    return t;
  }


  /**
   * Returns the total edge cost of the tree.
   * @param t the tree
   * @param w the weight function
   */
  public static double totalCost(ArcList t,CostFunction w) {
    // An empty tree costs 0.0.
    double sum = 0.0;
    EdgeCursor it = t.cursor();
    while (it.hasNext()) {
      sum+=w.cost(it.current());
      it.advance();
    }
    return sum;
  }
}
