package com.welneria.obf.graph.view;

import com.welneria.graph.view.EdgeModel;

/**
 * Edge realizer that draws the edge as straight segments through its bends; the default edge
 * realizer of a view graph.
 */
public class LayoutBox extends EdgeModel {

  public LayoutBox() {
  }

  public LayoutBox(EdgeModel r) {
    super(r);
  }

  public EdgeModel createCopy() {
    // The copy is again a LayoutBox, so the copied edge is drawn the same way.
    return new LayoutBox(this);
  }
}
