package com.welneria.obf.graph.base;

/**
 * Cursor whose elements are nodes.
 */
public interface NodeIterator extends PathCursor, com.welneria.obf.A.A.E {

  /**
   * Defers to hasNext, which PathCursor maps back to ok, so an implementer must override one of
   * the two.
   */
  public default boolean ok() {
    return hasNext();
  }

  /** Returns the node the cursor points at. */
  public Node2 node();

  public default Node2 current() {
    return node();
  }

  public default Node2 currentNode() {
    return node();
  }
}
