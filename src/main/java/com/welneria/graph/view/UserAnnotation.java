package com.welneria.graph.view;

/**
 * Element a user adds to a graph view besides nodes and edges.
 */
public interface UserAnnotation {

  /**
   * Whether the annotation is currently shown.
   */
  public boolean isVisible();
}
