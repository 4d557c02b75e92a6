package com.welneria.obf.graph.base;

/**
 * Receives the {@link GraphEvent}s a graph fires when its structure changes.
 */
public interface GraphListener {

  /**
   * The event carries its graph, so one listener can serve several graphs.
   */
  public void onEvent(GraphEvent e);
}
