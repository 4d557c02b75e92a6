package com.welneria.obf.graph.layout;

import com.welneria.layout.orient.GraphModel;

/**
 * Layout algorithm: it tells whether it can lay out a graph and lays it out, changing the
 * geometry of the graph's nodes and edges.
 */
public interface EdgeRouter {

  public boolean isApplicable(GraphModel graph);

  /**
   * Changes the graph in place; nothing is returned.
   */
  public void layout(GraphModel graph);
}
