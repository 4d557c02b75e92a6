package com.welneria.layout.circular;

import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Layout;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.paths.ComponentLabeler;

/**
 * Circular layout: the nodes of each connected component are put on a circle, in the order of a
 * depth first walk so that neighbours come to lie near each other, and the circle is made large
 * enough that neighbouring nodes keep the node spacing. The components are put side by side and
 * the edges are drawn straight.
 */
public class CircularLayout extends Layout {

  private final double nodeSpacing = 30;
  private final double componentSpacing = 60;

  protected void layoutCore(GraphModel g) {
    NodeList[] components = ComponentLabeler.splitComponents(g);
    double x = 0;
    for (int c = 0; c < components.length; c++) {
      NodeList order = walkOrder(components[c]);
      double maxDiag = 0;
      for (ListCell cell = order.firstCell(); cell != null; cell = cell.next()) {
        Node2 v = (Node2) cell.getValue();
        // The diagonal bounds a node's extent in every direction, so sizing by the largest keeps
        // nodes apart wherever on the circle they land.
        maxDiag = Math.max(maxDiag, Math.hypot(g.getWidth(v), g.getHeight(v)));
      }
      CirclePlacer placer = new CirclePlacer();
      double r = CirclePlacer.radiusFor(order.size(), maxDiag, nodeSpacing);
      placer.setRadius(r);
      // Offset by r plus half a diagonal so no node reaches left of x or above 0.
      placer.setCenter(new Point3(x + r + maxDiag / 2, r + maxDiag / 2));
      // Straight above the center, since y grows downward.
      placer.setStartAngle(-Math.PI / 2);
      placer.placeNodes(order.iterator());
      // Next component starts one diameter, one diagonal and the gap further; r 50 and diagonal 40
      // give 200.
      x += 2 * r + maxDiag + componentSpacing;
    }
    BendUtil.initBends(g);
  }

  /** Orders the nodes of a component by a depth first walk from its first node. */
  private static NodeList walkOrder(NodeList component) {
    NodeList order = new NodeList();
    java.util.HashSet seen = new java.util.HashSet();
    java.util.ArrayDeque stack = new java.util.ArrayDeque();
    // Every component holds at least one node.
    stack.push(component.firstNode());
    while (!stack.isEmpty()) {
      Node2 v = (Node2) stack.pop();
      // A node can be pushed several times before it is visited; later pops are skipped here.
      if (!seen.add(v)) {
        continue;
      }
      order.addLast(v);
      java.util.ArrayList next = new java.util.ArrayList();
      // Edges are followed both ways, because the component is connected regardless of direction.
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        next.add(e.target());
      }
      for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
        next.add(e.source());
      }
      // Pushed in reverse so the first neighbour is popped first: out-edge targets before in-edge
      // sources.
      for (int i = next.size() - 1; i >= 0; i--) {
        if (!seen.contains(next.get(i))) {
          stack.push(next.get(i));
        }
      }
    }
    return order;
  }
}
