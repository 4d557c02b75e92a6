package com.welneria.obf.A.A;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;

/**
 * List of edges: firstEdge() is its first edge, lastEdge() its last edge and edges() a cursor over
 * it.
 */
public interface A {

  public int size();

  /**
   * In a list of one edge, the first and the last edge are the same.
   */
  public Edge firstEdge();

  public Edge lastEdge();

  public EdgeCursor edges();
}
