package com.welneria.obf.A.A;

import com.welneria.obf.graph.base.Edge;

/**
 * Edge cursor: ok() tells whether it is valid, edge() returns its edge, next() moves it on.
 */
public interface Z {

  /**
   * Loops check ok() before every edge() call, in the form for (; c.ok(); c.next()).
   */
  public boolean ok();

  public Edge edge();

  public void next();
}
