package com.welneria.graph.view;

/**
 * Canvas style that hands out the graph's elements in the order it paints them: one order for
 * the detailed view and one for the overview, used when the view is zoomed out below its detail
 * threshold.
 */
public interface Renderer extends CanvasStyle {

  /**
   * Order in which the elements are painted in the detailed view.
   */
  public ObjectSource getDetailedSource();

  /**
   * Order used while the view is zoomed out below its detail threshold.
   */
  public ObjectSource getOverviewSource();
}
