package com.welneria.obf.A.G.G;

import com.welneria.layout.hierarchic.HierarchicLayouter;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.A.G.G.A.W;

/**
 * Layered layout with short names: Ǳ sets the orientation (0 top to bottom, 1 left to right),
 * ױ the layer distance, أ the node distance, ש the edge distance, צ the layout mode (0
 * incremental, 1 from scratch), ف() makes the hints that mark new elements for the incremental
 * mode, which go into the graph under the key Ѽ, and B(graph) lays the graph out.
 */
public class l extends HierarchicLayouter {

  public static final Object Ѽ = INCREMENTAL_HINTS_KEY;

  public void Ǳ(byte orientation) {
    setOrientation(orientation);
  }

  public void ױ(double d) {
    setMinimumLayerDistance(d);
  }

  public void أ(double d) {
    setNodeToNodeDistance(d);
  }

  public void ש(double d) {
    setEdgeToEdgeDistance(d);
  }

  public void צ(byte mode) {
    setLayoutMode(mode);
  }

  public W ف() {
    return new W();
  }

  public void B(GraphModel graph) {
    layout(graph);
  }
}
