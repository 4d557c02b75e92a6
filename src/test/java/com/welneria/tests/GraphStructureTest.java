package com.welneria.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welneria.graph.view.SelectionEvent;
import com.welneria.obf.A.A.H;
import com.welneria.obf.A.A.Y;
import com.welneria.obf.A.I.I;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.view.Graph;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The graph operations the graph views rest on: node indices stay dense after removals (the views
 * index arrays by them), nodes can be removed while a node cursor walks the graph, and removed
 * elements come back only where they can; selection listeners are told whether a node or an edge
 * changed.
 */
class GraphStructureTest {

  @Test
  void indicesStayDenseAndRemovalDuringIterationIsSafe() {
    Graph g = new Graph();
    Node2[] n = new Node2[5];
    for (int i = 0; i < n.length; i++) {
      n[i] = g.createNode();
    }
    g.createEdge(n[0], n[1]);
    g.createEdge(n[1], n[2]);
    g.createEdge(n[3], n[4]);
    // remove every node but n[1] and n[3] while walking the nodes
    for (NodeIterator it = g.nodes(); it.valid(); it.next()) {
      Node2 v = it.current();
      if (v != n[1] && v != n[3]) {
        g.removeNode(v);
      }
    }
    assertEquals(2, g.getNodeCount());
    assertEquals(0, g.edgeCount());
    assertEquals(0, n[1].getIndex());
    assertEquals(1, n[3].getIndex());
    assertEquals(0, n[1].getDegree());
    assertFalse(g.containsNode(n[0]));
  }

  @Test
  void removedEdgesComeBackOnlyWhileBothEndsAreThere() {
    I graph = new I();
    Y thread = graph.createNode();
    Y monitor = graph.createNode();
    H edge = graph.createEdge(thread, monitor);
    graph.removeEdge(edge);
    assertFalse(graph.contains(edge));
    graph.reInsertEdge(edge);
    assertTrue(graph.contains(edge));

    // the monitor node goes, taking the edge with it; the edge cannot come back before the node
    graph.removeEdge(edge);
    graph.removeNode(monitor);
    assertThrows(IllegalArgumentException.class, () -> graph.reInsertEdge(edge));
    graph.reInsertNode(monitor);
    assertTrue(graph.contains(monitor));
    graph.reInsertEdge(edge);
    assertEquals(1, graph.edgeCount());
    assertEquals(monitor, ((com.welneria.obf.graph.base.Edge) edge).target());

    // a node of another graph cannot be reinserted
    I other = new I();
    Y stranger = other.createNode();
    other.removeNode(stranger);
    assertThrows(IllegalArgumentException.class, () -> graph.reInsertNode(stranger));
  }

  @Test
  void selectionListenersTellNodesFromEdges() {
    Graph g = new Graph();
    Node2 a = g.createNode();
    Edge e = g.createEdge(a, g.createNode());
    List<SelectionEvent> events = new ArrayList<>();
    g.addNodeListener(events::add);
    g.setNodeSelected(a, true);
    g.fireNodeEvent(e);
    assertEquals(2, events.size());
    assertTrue(events.get(0).isNodeValue());
    assertFalse(events.get(0).isEdgeValue());
    assertTrue(events.get(1).isEdgeValue());
    assertFalse(events.get(1).isNodeValue());
  }
}
