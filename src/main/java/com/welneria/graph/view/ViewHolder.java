package com.welneria.graph.view;

/**
 * Component that shows a graph.
 */
public interface ViewHolder {

  /**
   * The graph this component shows.
   */
  public com.welneria.obf.graph.view.Graph getGraph();
}
