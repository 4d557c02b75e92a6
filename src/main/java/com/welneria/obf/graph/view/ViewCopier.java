package com.welneria.obf.graph.view;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.util.GraphCopier;

import java.util.Map;

/**
 * Copies view graphs: each copied node and edge gets a copy of its realizer.
 */
public class ViewCopier {

  private ViewCopier() {
  }

  /** Copy factory for view graphs. Into a graph that is no view graph the bare structure is copied. */
  public static class Factory implements GraphCopier.CopyFactory {

    public Node2 copyNode(Graph target, Node2 node) {
      // Realizers are carried over only when both graphs are view graphs. Otherwise a plain node
      // is created.
      if (target instanceof com.welneria.obf.graph.view.Graph && node.getGraph() instanceof com.welneria.obf.graph.view.Graph) {
        com.welneria.obf.graph.view.Graph source = (com.welneria.obf.graph.view.Graph) node.getGraph();
        // The new node is made from a copy of the source node's realizer, made by createCopy.
        return ((com.welneria.obf.graph.view.Graph) target).createNodeFromRealizer(source.nodeRealizerOf(node).createCopy());
      }
      return target.createNode();
    }

    public Edge copyEdge(Graph target, Node2 n1, Node2 n2, Edge e) {
      // Edges follow the same rule. n1 and n2 must already be nodes of target.
      if (target instanceof com.welneria.obf.graph.view.Graph && e.getGraph() instanceof com.welneria.obf.graph.view.Graph) {
        com.welneria.obf.graph.view.Graph source = (com.welneria.obf.graph.view.Graph) e.getGraph();
        return ((com.welneria.obf.graph.view.Graph) target).createEdgeWithRealizer(n1, n2, source.edgeRealizerOf(e).createCopy());
      }
      return target.createEdge(n1, n2);
    }

    public Graph newTarget() {
      // New targets are always view graphs, so copies made through this factory carry realizers.
      return new com.welneria.obf.graph.view.Graph();
    }

    /**
     * No setup or cleanup is needed around a copy.
     */
    public void beginCopy(Graph original, Graph copy) {
    }

    public void finishCopy(Graph original, Graph copy, Map nodeMap, Map edgeMap) {
    }
  }
}
