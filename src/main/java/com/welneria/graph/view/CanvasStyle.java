package com.welneria.graph.view;

import com.welneria.obf.graph.view.Graph;

import java.awt.Graphics2D;

/**
 * Paints the nodes and edges of a graph onto a canvas.
 */
public interface CanvasStyle {

  /** Paints the graph into the graphics, which is set up in world coordinates. */
  public void paint(Graphics2D g, Graph graph);
}
