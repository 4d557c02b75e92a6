package com.welneria.obf.graph.view;

import com.welneria.obf.graph.base.Node2;

/**
 * Selection helpers for view graphs.
 */
public class Selections {

  private Selections() {
  }

  /** Selects the node. */
  public static void selectNode(Graph graph, Node2 v) {
    graph.setNodeSelected(v, true);
  }
}
