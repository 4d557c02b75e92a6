/*
 * Contract for a reversible graph change: apply makes the change, revert undoes it.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.graph.base.Adjacency;

public interface LayoutStep
  {
  public void apply(Adjacency orig, Adjacency result, Adjacency diff);
  public void revert();
  }
