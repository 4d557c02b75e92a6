package com.welneria.graph.view;

import com.welneria.obf.graph.base.PathCursor;

import java.util.List;

/**
 * Cursor over bends.
 */
public class BendCursor implements PathCursor {

  private final List bends;
  private int pos;

  public BendCursor(List bends) {
    this.bends = bends;
  }

  public boolean ok() {
    return pos >= 0 && pos < bends.size();
  }

  public void next() {
    pos++;
  }

  public void prev() {
    pos--;
  }

  public void toFirst() {
    pos = 0;
  }

  public void toLast() {
    pos = bends.size() - 1;
  }

  public Handle bend() {
    return (Handle) bends.get(pos);
  }

  public Handle current() {
    return bend();
  }

  public int size() {
    return bends.size();
  }
}
