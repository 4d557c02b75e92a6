package com.welneria.obf.graph.view;

import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.base.Node2;

/**
 * Node of a view graph; it carries the realizer that draws it.
 */
public class NodeImpl extends Node2 {

  Figure figure;

  public NodeImpl(Graph g, Figure figure) {
    super(g);
    this.figure = figure;
    // The figure must not be null. It is attached once the node exists.
    figure.attach(this);
  }
}
