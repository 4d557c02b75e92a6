package com.welneria.obf.graph.layout;

import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.DefaultGraphModel;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Layout;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.paths.ComponentLabeler;

import java.util.HashMap;

/**
 * Radial layout of any graph: for each connected component a breadth first tree is grown from its
 * node of highest degree, and the tree is laid out by the {@link RadialTreeLayouter} around that
 * node. Edges outside the tree are drawn straight. The components are put side by side.
 */
public class RadialLayout extends Layout {

  private final int nodeSpacing = 40;
  private final double componentSpacing = 60;

  protected void layoutCore(GraphModel g) {
    NodeList[] components = ComponentLabeler.splitComponents(g);
    double x = 0;
    for (int c = 0; c < components.length; c++) {
      NodeList comp = components[c];
      Node2 root = comp.firstNode();
      // The strict > keeps the earlier node on ties, so the first node of highest degree becomes
      // the root.
      for (ListCell cell = comp.firstCell(); cell != null; cell = cell.next()) {
        Node2 v = (Node2) cell.getValue();
        if (v.degree() > root.degree()) {
          root = v;
        }
      }
      // the tree is built in a graph of its own, so the edges of g stay as they are
      DefaultGraphModel tree = new DefaultGraphModel();
      HashMap copyOf = new HashMap();
      NodeList queue = new NodeList();
      // The root is copied before the walk, so copyOf already marks it as visited.
      copy(g, tree, root, copyOf);
      queue.addLast(root);
      while (!queue.isEmpty()) {
        Node2 v = queue.pop();
        for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          Node2 w = e.opposite(v);
          // copyOf doubles as the visited set, so each node joins the tree once, by the first edge
          // found. The result is a breadth first spanning tree.
          if (!copyOf.containsKey(w)) {
            copy(g, tree, w, copyOf);
            tree.createEdge((Node2) copyOf.get(v), (Node2) copyOf.get(w));
            queue.addLast(w);
          }
        }
      }
      // A single node skips the layouter; its copy keeps the location a new node gets.
      if (tree.nodeCount() > 1) {
        RadialTreeLayouter radial = new RadialTreeLayouter();
        radial.setNodeSpacing(nodeSpacing);
        radial.layoutTree(tree);
      }
      double minX = Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      // Bounds come from the copies. Only the horizontal extent is needed, since components are
      // placed side by side.
      for (ListCell cell = comp.firstCell(); cell != null; cell = cell.next()) {
        Node2 t = (Node2) copyOf.get(cell.getValue());
        minX = Math.min(minX, tree.getX(t));
        minY = Math.min(minY, tree.getY(t));
        maxX = Math.max(maxX, tree.getX(t) + tree.getWidth(t));
      }
      for (ListCell cell = comp.firstCell(); cell != null; cell = cell.next()) {
        Node2 v = (Node2) cell.getValue();
        Node2 t = (Node2) copyOf.get(v);
        // Shifts the component so its smallest x lands on the running x and its smallest y on 0.
        g.setNodeLocation(v, x + tree.getX(t) - minX, tree.getY(t) - minY);
      }
      // Example: a component from minX = -50 to maxX = 150 moves x on by 200 + 60 = 260.
      x += maxX - minX + componentSpacing;
    }
    BendUtil.initBends(g);
  }

  private static void copy(GraphModel g, DefaultGraphModel tree, Node2 v, HashMap copyOf) {
    Node2 t = tree.createNode();
    tree.setNodeSize(t, g.getWidth(v), g.getHeight(v));
    copyOf.put(v, t);
  }
}
