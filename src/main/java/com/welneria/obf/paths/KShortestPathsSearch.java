package com.welneria.obf.paths;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.base.PathList;

/**
 * Search for the k shortest simple paths between two nodes, done by {@link KShortestPaths}.
 */
class KShortestPathsSearch {

  /** Returns up to n shortest simple paths from start to goal, each as an edge list. */
  public PathList findPaths(Graph g, CostFunction weight, Node2 start, Node2 goal, int n) {
    // Each call makes a new KShortestPaths, so calls share no search state.
    return new PathList(new KShortestPaths().paths(g, weight, start, goal, n));
  }

  /** Returns a cursor that finds the paths one after the other. */
  public PathCursor createCursor(Graph g, CostFunction weight, Node2 start, Node2 goal, int n) {
    return new KShortestPaths().pathIterator(g, weight, start, goal, n);
  }
}
