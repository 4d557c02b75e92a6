package com.welneria.graph.view;

import java.awt.geom.Rectangle2D;

/**
 * Small element of an edge that can be hit on its own, such as a bend.
 */
public interface GroupNode {

  public Rectangle2D getBounds();

  public boolean isVisible();
}
