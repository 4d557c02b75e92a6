/*
 * Decides whether a node counts as caught by a marquee drag. Nodes held in the graph's area index
 * need their whole bounding rectangle inside the marquee, and every other node uses the figure's
 * own isWithin test.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Node2;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.welneria.graph.view.MarqueeSelector;

import java.awt.geom.Rectangle2D;

public class BoundsHitSelector extends MarqueeSelector {
  public BoundsHitSelector() {
  }

  protected boolean isEdgeInside(Node2 edge, Rectangle2D marquee) {
    Graph graph = getGraph();
    Figure walle = getGraph().nodeRealizerOf(edge);

    AreaIndex index = AreaIndex.forGraph(graph);

    // nodes managed by the index must lie completely inside the marquee
    if (index != null && index.contains(edge)) {
      return marquee.contains(walle.getLeft(), walle.getTop(),
                              walle.getWidth(), walle.getHeight());
    }

    // Nodes outside the index, and all nodes when the graph has no index, are tested this way
    // against the marquee rectangle.
    return walle.isWithin(marquee.getX(), marquee.getY(), marquee.getWidth(),
                          marquee.getHeight());
  }
}
