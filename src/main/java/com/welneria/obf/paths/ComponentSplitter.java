package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeList;

import java.util.ArrayList;

/**
 * Splits graphs into breadth first layers.
 */
public class ComponentSplitter {

  private ComponentSplitter() {
  }

  /**
   * Breadth first search from the start nodes: layer 0 holds the start nodes, layer i the nodes
   * first reached over i edges. Each reached node's layer number goes into the map.
   * @return the layers, in order.
   */
  public static NodeList[] bfsLayers(Graph g, NodeList starts, boolean directed, NodeIntMap layer) {
    // Node indices must be below nodeCount.
    boolean[] seen = new boolean[g.nodeCount()];
    ArrayList layers = new ArrayList();
    NodeList current = new NodeList();
    for (ListCell c = starts.firstCell(); c != null; c = c.next()) {
      Node2 v = (Node2) c.getValue();
      // A start node listed twice enters layer 0 once.
      if (!seen[v.index()]) {
        seen[v.index()] = true;
        current.addLast(v);
        layer.setInt(v, 0);
      }
    }
    int l = 0;
    while (!current.isEmpty()) {
      // The layer is stored before it is expanded, and the loop stops on an empty next layer, so
      // no empty layer is ever added.
      layers.add(current);
      // Nodes found from layer l-1 get layer l.
      l++;
      NodeList next = new NodeList();
      for (ListCell c = current.firstCell(); c != null; c = c.next()) {
        Node2 v = (Node2) c.getValue();
        for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          // A node is marked when first found, so it stays in the first layer that reaches it,
          // even when more nodes of the current layer link to it.
          reach(e.target(), seen, next, layer, l);
        }
        if (!directed) {
          for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
            reach(e.source(), seen, next, layer, l);
          }
        }
      }
      current = next;
    }
    // An empty start list gives an empty array.
    return (NodeList[]) layers.toArray(new NodeList[layers.size()]);
  }

  /** Breadth first layers from the start nodes, edges taken in both directions. */
  public static NodeList[] split(Graph g, NodeList starts) {
    // The layer numbers go into a new map that is dropped afterward.
    return bfsLayers(g, starts, false, new com.welneria.obf.graph.base.HashDataMap());
  }

  /** As {@link #split(Graph, NodeList)}, with each node's layer number stored in the map. */
  public static NodeList[] split(Graph g, NodeList starts, NodeIntMap layer) {
    return bfsLayers(g, starts, false, layer);
  }

  private static void reach(Node2 w, boolean[] seen, NodeList next, NodeIntMap layer, int l) {
    if (!seen[w.index()]) {
      seen[w.index()] = true;
      next.addLast(w);
      layer.setInt(w, l);
    }
  }
}
