package com.welneria.graph.view;

import com.welneria.obf.graph.base.IndexCursor;

import java.util.List;

/**
 * Cursor over bends.
 */
public class BendCursor extends IndexCursor {

  private final List bends;

  public BendCursor(List bends) {
    this.bends = bends;
  }

  public Handle bend() {
    // pos comes from IndexCursor. Every element must be a Handle, or the cast fails.
    return (Handle) bends.get(pos);
  }

  public Handle current() {
    return bend();
  }

  public int size() {
    return bends.size();
  }
}
