package com.welneria.obf.A.A;

import com.welneria.obf.graph.base.Node2;

/**
 * Node cursor: ok() tells whether it is valid, node() returns its node, next() moves it on.
 */
public interface E {

  /**
   * Loops check ok() before every node() call, in the form for (; c.ok(); c.next()).
   */
  public boolean ok();

  public Node2 node();

  public void next();
}
