package com.welneria.graph.view;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;

/**
 * Edge of a view graph; it carries the realizer that draws it.
 */
public class Link extends Edge {

  public EdgeModel realizer;

  public Link(com.welneria.obf.graph.view.Graph g, Node2 s, Edge sRef, Node2 t, Edge tRef, int sDir, int tDir,
      EdgeModel realizer) {
    super(g, s, sRef, t, tRef, sDir, tDir);
    this.realizer = realizer;
    realizer.attach(this);
  }
}
