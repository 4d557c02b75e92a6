package com.welneria.obf.A.A;

import com.welneria.obf.graph.base.Node2;

/**
 * Edge: source() is its source node, target() its target node.
 */
public interface H {

  /**
   * For a self loop, source() and target() give the same node.
   */
  public Node2 source();

  public Node2 target();
}
