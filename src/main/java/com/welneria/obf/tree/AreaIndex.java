package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.view.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Nesting of the nodes of a graph: every node has a parent, which is either a group node of the
 * graph or the graph itself (the root). A graph without an index has all its nodes at the root.
 */
public class AreaIndex {

  private final Graph graph;
  private final Map parents = new HashMap();

  public AreaIndex(Graph graph) {
    this.graph = graph;
    // Registers with the graph, so of(graph) returns this index.
    graph.setHierarchy(this);
  }

  /** Returns the index of the graph, or null if it has none. */
  public static AreaIndex of(Graph graph) {
    return graph.getHierarchy();
  }

  public static AreaIndex forGraph(Graph graph) {
    return of(graph);
  }

  public Graph getGraph() {
    return graph;
  }

  /** Returns the key of the root: the graph itself. */
  public Object rootOf(Graph g) {
    return g;
  }

  /** Returns the parent of the node: a group node, or the graph for a node at the root. */
  public Object getParent(Node2 v) {
    Object p = parents.get(v);
    // Stored parents must be Node2 objects. One that belongs to another graph counts as the root.
    return p != null && ((Node2) p).getGraph() == graph ? p : graph;
  }

  /** Moves the node into the group node, or to the root for the graph or null. */
  public void setParent(Node2 v, Object parent) {
    if (parent == null || parent == graph) {
      parents.remove(v);
    } else {
      parents.put(v, parent);
    }
  }

  /** Returns whether the node holds other nodes. */
  public boolean isGroupNode(Node2 v) {
    // Scans all stored parents. A node whose nodes have all moved back to the root is no longer a
    // group node.
    return parents.containsValue(v);
  }

  /** Returns the nodes whose parent is the given group node or root. */
  public Iterator nodesIn(Object parent) {
    ArrayList l = new ArrayList();
    for (NodeIterator it = graph.nodes(); it.ok(); it.next()) {
      // Compared by identity; pass the graph itself to get the root's nodes.
      if (getParent(it.node()) == parent) {
        l.add(it.node());
      }
    }
    return l.iterator();
  }
}
