package com.welneria.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welneria.graph.view.ArrowStyle;
import com.welneria.graph.view.EdgeModel;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.Label2;
import com.welneria.layout.circular.CircularLayout;
import com.welneria.layout.hierarchic.HierarchicLayouter;
import com.welneria.layout.orient.DefaultGraphModel;
import com.welneria.obf.A.A.H;
import com.welneria.obf.A.A.M;
import com.welneria.obf.A.A.Y;
import com.welneria.obf.A.G.G.A.W;
import com.welneria.obf.A.G.G.l;
import com.welneria.obf.A.I.I;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.layout.EdgeRouter;
import com.welneria.obf.graph.layout.RadialLayout;
import com.welneria.obf.graph.layout.RadialTreeLayouter;
import com.welneria.obf.graph.view.Graph;
import com.welneria.orthogonal.OrthogonalLayouter;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.api.Test;

/**
 * Each layout the graph views offer, run on a call graph shaped graph with cycles, long edges, a
 * self-loop and a lone node: no two nodes overlap and every edge runs from its source to its
 * target.
 */
class LayoutsTest {

  static Stream<EdgeRouter> layouts() {
    return Stream.of(new HierarchicLayouter(), new CircularLayout(), new OrthogonalLayouter(), new RadialLayout());
  }

  /** Nodes sized to their labels, as the graph views do before a layout. */
  static Node2[] buildGraph(Graph g) {
    g.getDefaultEdgeRealizer().setTargetArrow(ArrowStyle.STANDARD);
    Node2[] n = new Node2[9];
    for (int i = 0; i < n.length; i++) {
      n[i] = g.createNodeWithLabel(0, 0, "method" + i + "()\nTotal: " + (i * 37) + " ms");
      Figure f = g.nodeRealizerOf(n[i]);
      Label2 label = f.getLabel();
      f.setSize(label.getWidth() + 10, label.getHeight() + 6);
    }
    int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 1}, {0, 5}, {5, 6}, {6, 4}, {2, 7}, {8, 8}, {0, 4}, {0, 4}};
    for (int[] e : edges) {
      g.createEdge(n[e[0]], n[e[1]]);
    }
    return n;
  }

  static void assertNoOverlapAndRouted(Graph g, String name) {
    Node2[] nodes = g.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      Rectangle2D a = g.nodeRealizerOf(nodes[i]).getBounds();
      for (int j = i + 1; j < nodes.length; j++) {
        Rectangle2D b = g.nodeRealizerOf(nodes[j]).getBounds();
        assertFalse(a.intersects(b), name + ": " + nodes[i] + " overlaps " + nodes[j]);
      }
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeModel r = g.edgeRealizerOf(e);
      Point2D.Double[] p = r.getControlPoints();
      assertOnBorder(g.nodeRealizerOf(e.source()), p[0], name + ": start of " + e);
      assertOnBorder(g.nodeRealizerOf(e.target()), p[p.length - 1], name + ": end of " + e);
    }
  }

  static void assertOnBorder(Figure f, Point2D p, String what) {
    Rectangle2D b = f.getBounds();
    Rectangle2D grown = new Rectangle2D.Double(b.getX() - 0.5, b.getY() - 0.5, b.getWidth() + 1, b.getHeight() + 1);
    Rectangle2D shrunk = new Rectangle2D.Double(b.getX() + 0.5, b.getY() + 0.5, b.getWidth() - 1, b.getHeight() - 1);
    assertTrue(grown.contains(p) && !shrunk.contains(p), what + " at " + p + " is not on the border of " + b);
  }

  @ParameterizedTest
  @MethodSource("layouts")
  void layoutPlacesNodesApartAndRoutesEdges(EdgeRouter layout) {
    Graph g = new Graph();
    buildGraph(g);
    layout.layout(g);
    assertNoOverlapAndRouted(g, layout.getClass().getSimpleName());
  }

  /** A subtree whose hull the radial layouter walks past its first point (it is a ring). */
  @Test
  void radialLayoutWalksAroundASubtreesHull() {
    Graph g = new Graph();
    int[][] sizes = {{30, 10}, {31, 28}, {12, 19}, {14, 29}, {11, 25}, {12, 27}};
    Node2[] n = new Node2[sizes.length];
    for (int i = 0; i < n.length; i++) {
      n[i] = g.createNode();
      g.nodeRealizerOf(n[i]).setSize(sizes[i][0], sizes[i][1]);
    }
    int[][] edges = {{3, 4}, {0, 3}, {4, 1}, {1, 0}, {1, 5}, {4, 1}, {5, 5}, {2, 5}, {2, 5}, {0, 0}, {2, 3}, {3, 0}};
    for (int[] e : edges) {
      g.createEdge(n[e[0]], n[e[1]]);
    }
    new RadialLayout().layout(g);
    assertNoOverlapAndRouted(g, "RadialLayout");
  }

  /**
   * Tree 0 -> 1 -> 2 -> 3 -> 4 with leaves 5, 6, 7 under 1: the default and the leaf policy root the
   * layout at the tree's root 0, the center policy at its center 2 (1 would be the weighted
   * center). The edges stay as they were.
   */
  @Test
  void radialTreeLayouterPutsEachPolicysRootAtTheOrigin() {
    byte[] policies = {RadialTreeLayouter.ROOT_POLICY_DEFAULT, RadialTreeLayouter.ROOT_POLICY_LEAF, RadialTreeLayouter.ROOT_POLICY_CENTER};
    int[] roots = {0, 0, 2};
    for (int p = 0; p < policies.length; p++) {
      DefaultGraphModel g = new DefaultGraphModel();
      Node2[] n = new Node2[8];
      for (int i = 0; i < n.length; i++) {
        n[i] = g.createNode();
        g.setNodeSize(n[i], 30, 20);
      }
      int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 4}, {1, 5}, {1, 6}, {1, 7}};
      for (int[] e : edges) {
        g.createEdge(n[e[0]], n[e[1]]);
      }
      RadialTreeLayouter radial = new RadialTreeLayouter();
      radial.setRootPolicy(policies[p]);
      radial.layoutTree(g);
      for (int i = 0; i < n.length; i++) {
        boolean atOrigin = g.getCenterX(n[i]) == 0 && g.getCenterY(n[i]) == 0;
        assertEquals(i == roots[p], atOrigin, "policy " + policies[p] + ": node " + i + " at the origin");
      }
      assertEquals(edges.length, g.edgeCount(), "policy " + policies[p] + ": edges kept");
      for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
        assertTrue(ec.edge().source().index() < ec.edge().target().index(), "policy " + policies[p] + ": " + ec.edge() + " turned");
      }
    }
  }

  @Test
  void hierarchicLayoutPutsEdgeTargetsBelowSourcesExceptCycleEdges() {
    Graph g = new Graph();
    Node2[] n = buildGraph(g);
    new HierarchicLayouter().layout(g);
    // 0 -> 1 -> 3 -> 4 -> 1 is a cycle: exactly one of its edges points upward
    int upward = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!e.isSelfLoop() && g.getCenterY(e.target()) < g.getCenterY(e.source())) {
        upward++;
      }
    }
    assertEquals(1, upward);
    assertTrue(g.getCenterY(n[0]) < g.getCenterY(n[4]));
  }

  @Test
  void lockGraphLayoutRunsFreshThenIncrementally() {
    I graph = new I();
    Y t1 = graph.createNode();
    Y m1 = graph.createNode();
    Y t2 = graph.createNode();
    graph.createEdge(t1, m1);
    graph.createEdge(t2, m1);
    l layout = new l();
    layout.setOrientation(l.LEFT_TO_RIGHT);
    layout.setMinimumLayerDistance(60.0);
    layout.setNodeToNodeDistance(30.0);
    layout.setEdgeToEdgeDistance(30.0);
    layout.layout(graph);
    assertNoOverlapAndRouted(graph, "lock graph");
    // left to right: the threads lie left of the monitor
    assertTrue(graph.getCenterX((Node2) t1) < graph.getCenterX((Node2) m1));

    Y m2 = graph.createNode();
    H w2 = graph.createEdge(t2, m2);
    layoutIncrementally(graph, layout, new Y[] {m2}, w2);
    assertTrue(graph.getCenterX((Node2) t2) < graph.getCenterX((Node2) m2));
  }

  @Test
  void lockGraphIncrementalLayoutKeepsTheOrderOfKnownNodes() {
    I graph = new I();
    Y t1 = graph.createNode();
    Y t2 = graph.createNode();
    Y m1 = graph.createNode();
    Y m2 = graph.createNode();
    graph.createEdge(t1, m1);
    graph.createEdge(t2, m2);
    l layout = new l();
    layout.setOrientation(l.LEFT_TO_RIGHT);
    layout.layout(graph);
    boolean m1Above = graph.getCenterY((Node2) m1) < graph.getCenterY((Node2) m2);

    // new edges only: placing m2 above m1 would cross fewer of them, but both monitors are known
    layoutIncrementally(graph, layout, new Y[0], graph.createEdge(t1, m2), graph.createEdge(t1, m2), graph.createEdge(t2, m1));
    assertEquals(m1Above, graph.getCenterY((Node2) m1) < graph.getCenterY((Node2) m2), "known monitors swapped");
  }

  /** Lays the graph out again as the lock graph does: only the new nodes and edges are hinted, the others keep their places. */
  private static void layoutIncrementally(I graph, l layout, Y[] newNodes, H... newEdges) {
    W positions = layout.createIncrementalHintsFactory();
    M hints = com.welneria.obf.A.D.Z.createDataMap(new HashMap<>());
    for (H e : newEdges) {
      hints.set(e, positions.createEdgeHint(e));
    }
    for (Y n : newNodes) {
      hints.set(n, positions.createNodeHint(n));
    }
    graph.addDataProvider(l.INCREMENTAL_HINTS_KEY, hints);
    layout.setLayoutMode(l.MODE_INCREMENTAL);
    layout.layout(graph);
    assertNoOverlapAndRouted(graph, "lock graph, incremental");
  }
}
