package com.welneria.obf.paths;

import com.welneria.obf.graph.core.CostFunction;
import com.welneria.obf.graph.core.Edge;
import com.welneria.obf.graph.core.EdgeMap;
import com.welneria.obf.graph.core.Graph;
import com.welneria.obf.graph.core.Node;
import com.welneria.obf.graph.core.NodeIntMap;

/**
 * Entry points for the network flow solvers.
 */
public class FlowSolver {
  /**
   * Solves a flow problem with lower and upper edge bounds, costs and node
   * supplies using {@link MinCostFlow}.
   */
  public static int maxFlow(Graph g, CostFunction lowerBounds,
      CostFunction upperBounds, CostFunction costs, CostFunction supplies,
      EdgeMap flowOut, NodeIntMap labelsOut) {
    return (new MinCostFlow()).solve(g, lowerBounds, upperBounds, costs,
        supplies, flowOut, labelsOut);
  }

  /**
   * Same as <code>maxFlow</code> with a fresh edge map as lower bounds.
   */
  public static int maxFlowDefaultSource(Graph g, CostFunction upperBounds,
      CostFunction costs, CostFunction supplies, EdgeMap flowOut,
      NodeIntMap labelsOut) {
    // A new edge map is passed as lower bounds and is never released here.
    return maxFlow(g, g.newEdgeMap(), upperBounds, costs, supplies, flowOut,
        labelsOut);
  }

  /**
   * Solves a flow problem between a source and a sink using
   * {@link MinCostFlow}.
   */
  public static int maxFlowBetween(Graph g, Node s, Node t,
      CostFunction residuals, CostFunction costs, EdgeMap flowOut,
      NodeIntMap labelsOut) {
    return (new MinCostFlow()).solveBetween(g, s, t, residuals, costs, flowOut,
        labelsOut);
  }

  /**
   * Computes a flow between a source and a sink using {@link PushRelabel}.
   */
  public static int minCostBetween(Graph g, Node s, Node t,
      CostFunction costs, EdgeMap flowOut) {
    return (new PushRelabel()).maxFlow(g, s, t, costs, flowOut);
  }

  /**
   * Runs <code>minCostBetween</code>, then marks in <code>labelsOut</code> the
   * nodes reachable from <code>s</code> over edges whose cost exceeds their
   * flow.
   */
  public static int minCostMaxFlow(Graph g, Node s, Node t,
      CostFunction costs, EdgeMap flowOut, NodeIntMap labelsOut) {
    int result = minCostBetween(g, s, t, costs, flowOut);

    // Second argument is flow, so this walks edges where cost exceeds flow.
    markReachable(g, s, costs, flowOut, labelsOut);

    return result;
  }

  /**
   * Marks <code>a</code> and every node reachable from it over outgoing edges
   * where <code>max</code> exceeds <code>residual</code>.
   */
  static void markReachable(Graph g, Node a, CostFunction max,
      CostFunction residual, NodeIntMap labels) {
    labels.setBool(a, true);
    for (Edge h = a.firstOut(); h != null; h = h.nextOut()) {
      // Labels set before recursing so each node is entered once, even with cycles.
      if (!labels.getBool(h.target()) && max.getInt(h) - residual.getInt(h) > 0)
        markReachable(g, h.target(), max, residual, labels);
    }
  }
}
