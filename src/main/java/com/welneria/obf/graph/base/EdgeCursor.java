package com.welneria.obf.graph.base;

/**
 * Cursor whose elements are edges.
 */
public interface EdgeCursor extends PathCursor, com.welneria.obf.A.A.Z {

  public default boolean ok() {
    // ok() is hasNext() under another name.
    return hasNext();
  }

  /** Returns the edge the cursor points at. */
  public Edge edge();

  public default Edge current() {
    return edge();
  }

  public default Edge currentEdge() {
    return edge();
  }

  /** Returns this cursor, moved to the first edge. */
  public default EdgeCursor cursor() {
    // Rewinds this cursor itself and returns it; no new cursor is made.
    toFirst();
    return this;
  }
}
