package com.welneria.obf.A.I;

import com.welneria.obf.A.A.H;
import com.welneria.obf.A.A.Y;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.view.Graph;

/**
 * View graph whose nodes are drawn by {@link lA} and whose edges by {@link $B}, with graph
 * operations that take the node and edge interfaces {@link Y} and {@link H}.
 */
public class I extends Graph {

  /**
   * The default realizers make every new node an lA and every edge a $B, which the casting getters
   * below rely on.
   */
  public I() {
    setDefaultNodeRealizer(new lA());
    setDefaultEdgeRealizer(new $B());
  }

  /** Creates an edge from s to t. */
  public Edge createEdge(Y s, Y t) {
    // Both casts throw ClassCastException for a Y that is not a Node2.
    return createEdge((Node2) s, (Node2) t);
  }

  /** Removes the node with its edges. */
  public void removeNode(Y n) {
    removeNode((Node2) n);
  }

  /** Removes the edge. */
  public void removeEdge(H e) {
    removeEdge((Edge) e);
  }

  /** Returns whether the node is in the graph. */
  public boolean contains(Y n) {
    return contains((Node2) n);
  }

  /** Returns whether the edge is in the graph. */
  public boolean contains(H e) {
    return contains((Edge) e);
  }

  /** Puts a removed node back. */
  public void reInsertNode(Y n) {
    reInsertNode((Node2) n);
  }

  /** Puts a removed edge back; its end nodes must be in the graph. */
  public void reInsertEdge(H e) {
    reInsertEdge((Edge) e);
  }

  /** Returns the realizer of the node. */
  public lA getNodeRealizer(Y n) {
    // The cast fails for a node whose realizer was replaced by one that is not an lA.
    return (lA) nodeRealizerOf((Node2) n);
  }

  /** Returns the realizer of the edge. */
  public $B getEdgeRealizer(H e) {
    return ($B) edgeRealizerOf((Edge) e);
  }

  /** Registers a data provider under the key. */
  public void addDataProvider(Object key, Object provider) {
    // Throws ClassCastException unless the provider is a CostFunction.
    addDataProvider(key, (CostFunction) provider);
  }
}
