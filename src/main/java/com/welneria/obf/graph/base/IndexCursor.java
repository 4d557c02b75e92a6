package com.welneria.obf.graph.base;

/**
 * Cursor over the positions 0 up to size() - 1 of an indexed sequence; a subclass hands out the
 * element at {@link #pos} and tells the size.
 */
public abstract class IndexCursor implements PathCursor {

  protected int pos;

  public boolean ok() {
    return pos >= 0 && pos < size();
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
    // On an empty sequence pos becomes -1 and ok() is false; next and prev never clamp pos.
    pos = size() - 1;
  }
}
