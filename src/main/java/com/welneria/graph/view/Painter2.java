package com.welneria.graph.view;

/**
 * Something that paints a graph and is told by the graph which area to paint again.
 */
public interface Painter2 {

  /** Repaints the area (world coordinates). */
  public void repaint(double x, double y, double w, double h);

  /** Releases what the painter holds; the graph calls it when it is discarded. */
  public void dispose();
}
