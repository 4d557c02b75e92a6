package com.welneria.obf.A.A;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;

/**
 * List of edges: ȉ() is its first edge, Ȉ() its last edge and Ȋ() a cursor over it.
 */
public interface A {

  public int size();

  public Edge firstEdge();

  public Edge lastEdge();

  public EdgeCursor edges();

  public default Edge ȉ() {
    return firstEdge();
  }

  public default Edge Ȉ() {
    return lastEdge();
  }

  public default EdgeCursor Ȋ() {
    return edges();
  }
}
