package com.welneria.obf.A.A;

import com.welneria.obf.graph.base.Node2;

/**
 * Edge: w() is its source node, u() its target node.
 */
public interface H {

  public Node2 source();

  public Node2 target();

  public default Node2 w() {
    return source();
  }

  public default Node2 u() {
    return target();
  }
}
