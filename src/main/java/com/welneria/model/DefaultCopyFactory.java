package com.welneria.model;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.util.GraphCopier;

import java.util.Map;

/**
 * Copy factory that copies the bare structure: a new node per node and a new edge per edge.
 */
public class DefaultCopyFactory implements GraphCopier.CopyFactory {

  /**
   * Only the structure is copied: the new node and edge take no data or geometry from the
   * originals.
   */
  public Node2 copyNode(Graph target, Node2 node) {
    return target.createNode();
  }

  public Edge copyEdge(Graph target, Node2 n1, Node2 n2, Edge e) {
    return target.createEdge(n1, n2);
  }

  /**
   * Every copy goes into a new, empty Graph.
   */
  public Graph newTarget() {
    return new Graph();
  }

  public void beginCopy(Graph original, Graph copy) {
  }

  public void finishCopy(Graph original, Graph copy, Map nodeMap, Map edgeMap) {
  }
}
