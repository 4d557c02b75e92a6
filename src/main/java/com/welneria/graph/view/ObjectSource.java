package com.welneria.graph.view;

import com.welneria.obf.graph.view.Graph;

import java.util.Iterator;

/**
 * Hands out elements of a graph in painting order.
 */
public interface ObjectSource {

  /**
   * Returns the elements of the kinds in the mask (1 nodes, 2 edges, 4 bends, 8 bends as hit
   * handles, 16 labels, 32 ports; -1 for all), in painting order.
   */
  public Iterator getObjects(Graph graph, int mask);
}
