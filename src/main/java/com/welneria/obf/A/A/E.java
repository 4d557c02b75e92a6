package com.welneria.obf.A.A;

import com.welneria.obf.graph.base.Node2;

/**
 * Node cursor: C() tells whether it is valid, I() returns its node, B() moves it on.
 */
public interface E {

  public boolean ok();

  public Node2 node();

  public void next();

  public default boolean C() {
    return ok();
  }

  public default Node2 I() {
    return node();
  }

  public default void B() {
    next();
  }
}
