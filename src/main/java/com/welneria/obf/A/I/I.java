package com.welneria.obf.A.I;

import com.welneria.obf.A.A.H;
import com.welneria.obf.A.A.Y;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.obf.graph.view.Graph;

/**
 * View graph whose nodes are drawn by {@link lA} and whose edges by {@link $B}, with short names
 * for the graph operations.
 */
public class I extends Graph {

  public I() {
    setDefaultNodeRealizer(new lA());
    setDefaultEdgeRealizer(new $B());
  }

  /** Returns a cursor over the edges. */
  public EdgeCursor Ñ() {
    return edges();
  }

  /** Returns a cursor over the nodes. */
  public NodeCursor ê() {
    return nodes();
  }

  /** Creates a node. */
  public Node2 Ô() {
    return createNode();
  }

  /** Creates an edge from s to t. */
  public Edge ò(Y s, Y t) {
    return createEdge((Node2) s, (Node2) t);
  }

  /** Removes the node with its edges. */
  public void à(Y n) {
    removeNode((Node2) n);
  }

  /** Removes the edge. */
  public void Ĕ(H e) {
    removeEdge((Edge) e);
  }

  /** Returns whether the node is in the graph. */
  public boolean Ę(Y n) {
    return contains((Node2) n);
  }

  /** Returns whether the edge is in the graph. */
  public boolean Ý(H e) {
    return contains((Edge) e);
  }

  /** Puts a removed node back. */
  public void Õ(Y n) {
    reInsertNode((Node2) n);
  }

  /** Puts a removed edge back; its end nodes must be in the graph. */
  public void Ċ(H e) {
    reInsertEdge((Edge) e);
  }

  /** Returns the realizer of the node. */
  public lA Ʃ(Y n) {
    return (lA) nodeRealizerOf((Node2) n);
  }

  /** Returns the realizer of the edge. */
  public $B Ƒ(H e) {
    return ($B) edgeRealizerOf((Edge) e);
  }

  /** Removes all nodes and edges. */
  public void Ð() {
    clear();
  }

  /** Registers a data provider under the key. */
  public void ß(Object key, Object provider) {
    addDataProvider(key, (CostFunction) provider);
  }

  /** Moves the graph so that its upper left corner lies at (x, y). */
  public void Ǔ(double x, double y) {
    moveGraphTo(x, y);
  }
}
