package com.welneria.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welneria.obf.A.A.A;
import com.welneria.obf.A.A.H;
import com.welneria.obf.A.A.Y;
import com.welneria.obf.A.A.Z;
import com.welneria.obf.A.I.I;
import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.util.DataFilter;
import com.welneria.obf.paths.ComponentLabeler;
import com.welneria.obf.paths.ShortestPaths;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Shortest paths as the reference graph highlights them, and the cycle search that marks a
 * deadlock in the lock graph.
 */
class PathsAndCyclesTest {

  /**
   * Every edge costs 1, so the cheapest path is the one with the fewest edges.
   */
  private static final DataFilter UNIT_COST = new DataFilter() {
    @Override
    public double getCost(Object element) {
      return 1.0;
    }
  };

  @Test
  void shortestPathTakesTheFewestEdgesAndFollowsDirection() {
    Graph g = new Graph();
    Node2[] n = new Node2[5];
    for (int i = 0; i < n.length; i++) {
      n[i] = g.createNode();
    }
    Edge a = g.createEdge(n[0], n[1]);
    g.createEdge(n[1], n[2]);
    Edge c = g.createEdge(n[2], n[3]);
    Edge d = g.createEdge(n[1], n[3]);
    // Points into the start only, so it lies on no path leaving n[0].
    g.createEdge(n[4], n[0]);

    ArcList path = ShortestPaths.shortestPathWithCost(g, n[0], n[3], true, UNIT_COST);
    // 0->1->3 uses two edges and beats 0->1->2->3, which uses three.
    assertEquals(2, path.size());
    assertEquals(a, path.firstEdge());
    assertEquals(d, path.lastEdge());

    // against the edge direction there is no directed path; undirected there is
    assertEquals(0, ShortestPaths.shortestPathWithCost(g, n[3], n[0], true, UNIT_COST).size());
    // Undirected, 3-1-0 runs over d and then a.
    assertEquals(2, ShortestPaths.shortestPathWithCost(g, n[3], n[0], false, UNIT_COST).size());

    // a costlier shortcut loses against the longer cheap path
    ArcList cheap = ShortestPaths.shortestPathWithCost(g, n[0], n[3], true, new DataFilter() {
      @Override
      public double getCost(Object element) {
        // Via d the cost is 1 + 5 = 6; via 1->2->3 it is 1 + 1 + 1 = 3.
        return element == d ? 5.0 : 1.0;
      }
    });
    assertEquals(3, cheap.size());
    assertEquals(c, cheap.lastEdge());
  }

  @Test
  void reachabilityLabelsTheComponentWithOrWithoutDirection() {
    Graph g = new Graph();
    Node2 x = g.createNode();
    Node2 y = g.createNode();
    Node2 z = g.createNode();
    Node2 lone = g.createNode();
    g.createEdge(y, x);
    g.createEdge(y, z);
    // Flags are indexed by node index: x, y, z, lone in creation order.
    boolean[] undirected = new boolean[g.nodeCount()];
    ComponentLabeler.label(g, x, false, undirected);
    assertArrayEquals(new boolean[] {true, true, true, false}, undirected);
    boolean[] directed = new boolean[g.nodeCount()];
    // Both edges leave y, so all three are reached; lone never is.
    ComponentLabeler.labelReachable(g, y, true, directed);
    assertArrayEquals(new boolean[] {true, true, true, false}, directed);
    boolean[] fromX = new boolean[g.nodeCount()];
    ComponentLabeler.labelReachable(g, x, true, fromX);
    // x has no outgoing edges, so only x itself is marked.
    assertArrayEquals(new boolean[] {true, false, false, false}, fromX);
  }

  /** Two threads each own one monitor and wait for the other's: thread -> monitor edges only. */
  @Test
  void cycleSearchFindsTheDeadlockWithEdgesTakenBothWays() {
    I graph = new I();
    Y t1 = graph.createNode();
    Y t2 = graph.createNode();
    Y m1 = graph.createNode();
    Y m2 = graph.createNode();
    Y other = graph.createNode();
    graph.createEdge(t1, m1); // waits
    graph.createEdge(t2, m1); // owns
    graph.createEdge(t2, m2); // waits
    graph.createEdge(t1, m2); // owns
    // A side branch into m1 that must not appear in the cycle.
    graph.createEdge(other, m1);

    A cycle = com.welneria.obf.A.F.I.findCycle(graph, false);
    // Four edges: t1-m1-t2-m2-t1, with direction ignored.
    assertEquals(4, cycle.size());
    Set<Y> onCycle = new HashSet<>();
    Z c = cycle.edges();
    Node2 prev = null;
    while (c.ok()) {
      H e = c.edge();
      onCycle.add(e.source());
      onCycle.add(e.target());
      if (prev != null) {
        // consecutive edges share a node
        assertTrue(e.source() == prev || e.target() == prev || prev == null);
      }
      // Steps to the far end of this edge from the previous node; for the first edge it starts
      // from the source.
      prev = ((Edge) e).opposite(prev == null ? e.source() : prev);
      c.next();
    }
    assertEquals(Set.of(t1, t2, m1, m2), onCycle);

    // directed, the thread -> monitor edges form no cycle
    assertEquals(0, com.welneria.obf.A.F.I.findCycle(graph, true).size());
  }

  @Test
  void cycleSearchReportsTwoParallelEdgesAndNothingForATree() {
    I graph = new I();
    Y t = graph.createNode();
    Y m = graph.createNode();
    H waits = graph.createEdge(t, m);
    H owns = graph.createEdge(t, m);
    A cycle = com.welneria.obf.A.F.I.findCycle(graph, false);
    // the lock graph skips exactly this case: two edges with the same ends
    assertEquals(2, cycle.size());
    // Both reported edges have the same source and the same target.
    assertTrue(cycle.firstEdge().source() == cycle.lastEdge().source() && cycle.firstEdge().target() == cycle.lastEdge().target());
    assertTrue(Set.of(waits, owns).contains(cycle.firstEdge()));

    Graph tree = new Graph();
    Node2 r = tree.createNode();
    tree.createEdge(r, tree.createNode());
    tree.createEdge(r, tree.createNode());
    // The tree has no parallel edges, so even with direction ignored there is no cycle.
    assertEquals(0, com.welneria.obf.A.F.I.findCycle(tree, false).size());
  }
}
