package com.welneria.obf.A.A;

import com.welneria.obf.graph.base.Edge;

/**
 * Edge cursor: C() tells whether it is valid, K() returns its edge, B() moves it on.
 */
public interface Z {

  public boolean ok();

  public Edge edge();

  public void next();

  public default boolean C() {
    return ok();
  }

  public default Edge K() {
    return edge();
  }

  public default void B() {
    next();
  }
}
