package com.welneria.obf.A.placement;

import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.view.Graph;

/**
 * Label model that puts the label on the side of the node that faces away from its edges: the
 * side (north, east, south or west) with the fewest edge ends wins.
 */
public class DynamicSampler implements ContourSampler {

  private final Graph graph;
  private final Node2 node;

  public DynamicSampler(Graph graph, Node2 node) {
    this.graph = graph;
    this.node = node;
  }

  public Object getDefaultValue() {
    // 32 is the south bit, the side used when no edges can be counted.
    return Integer.valueOf(32);
  }

  public Point3 computePosition(Point2 size, Figure fig, Object value) {
    // The side is worked out again on every call, so the stored value is ignored.
    int side = freeSide(fig);
    return new MaskSampler(side, 4.0).computePosition(size, fig, Integer.valueOf(side));
  }

  public Object computeValue(EdgeCost bounds, Figure fig) {
    // The label box is ignored: the value is always south, and the real side comes from
    // computePosition.
    return getDefaultValue();
  }

  /** Returns the position bit (north 1, east 8, west 16, south 32) of the side with fewest edges. */
  private int freeSide(Figure fig) {
    // Without a graph or node, or once the node has left the graph, the label goes south.
    if (graph == null || node == null || node.getGraph() != graph) {
      return 32;
    }
    // Count slots: 0 north, 1 east, 2 west, 3 south; their order matches the bits array below.
    int[] count = new int[4];
    double cx = fig.getCenterX();
    double cy = fig.getCenterY();
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // For a self-loop the other end is the node itself, so dx and dy are 0 and the edge counts
      // for north.
      Node2 other = e.opposite(node);
      Figure of = graph.nodeRealizerOf(other);
      double dx = of.getCenterX() - cx;
      double dy = of.getCenterY() - cy;
      // Strict test: a diagonal neighbour, where |dx| equals |dy|, counts for north or south.
      if (Math.abs(dx) > Math.abs(dy)) {
        count[dx > 0 ? 1 : 2]++;
      } else {
        count[dy > 0 ? 3 : 0]++;
      }
    }
    int[] bits = {1, 8, 16, 32};
    // South is the first candidate and the test below is strict, so south wins any tie it is part
    // of. Other ties go to the lowest slot.
    int best = 3;
    for (int i = 0; i < 4; i++) {
      if (count[i] < count[best]) {
        best = i;
      }
    }
    return bits[best];
  }
}
