package com.welneria.orthogonal;

import com.welneria.layout.hierarchic.HierarchicLayouter;

/**
 * Layout whose edges run in horizontal and vertical pieces only: the nodes are placed in layers
 * like the {@link HierarchicLayouter} does, with room between the layers for the horizontal
 * pieces of the edges.
 */
public class OrthogonalLayouter extends HierarchicLayouter {

  public OrthogonalLayouter() {
    setOrthogonalRouting(true);
    // This leaves room between the layers for the horizontal edge pieces.
    setMinimumLayerDistance(60);
  }
}
