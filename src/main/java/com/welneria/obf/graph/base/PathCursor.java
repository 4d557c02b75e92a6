package com.welneria.obf.graph.base;

/**
 * Cursor over a sequence of objects. A cursor points at one element at a time; it is valid while
 * it points at an element and becomes invalid when it is moved past either end. The several names
 * for the same step (ok, valid, isValid, hasNext; next, advance) are the ones the callers use.
 */
public interface PathCursor {

  /** Returns whether the cursor points at an element. */
  public default boolean ok() {
    // ok and hasNext default to each other, so a cursor that overrides neither recurses until
    // StackOverflowError.
    return hasNext();
  }

  /** Moves the cursor to the next element. */
  public void next();

  /** Moves the cursor to the previous element. */
  public void prev();

  /** Moves the cursor to the first element. */
  public void toFirst();

  /** Moves the cursor to the last element. */
  public void toLast();

  /** Returns the element the cursor points at. */
  public Object current();

  /** Returns the number of elements in the sequence. */
  public int size();

  public default boolean valid() {
    return ok();
  }

  public default boolean isValid() {
    return ok();
  }

  /** Same as {@link #ok()}; a cursor implements one of the two. */
  public default boolean hasNext() {
    return ok();
  }

  public default boolean hasCurrent() {
    return ok();
  }

  public default void advance() {
    next();
  }

  public default void skip() {
    next();
  }

  public default void previous() {
    prev();
  }

  public default void reset() {
    toFirst();
  }

  public default void rewind() {
    toFirst();
  }

  public default void toEnd() {
    toLast();
  }

  public default Object value() {
    return current();
  }

  public default Object currentObject() {
    return current();
  }

  /** Moves to the next element; past the last element the cursor starts again at the first. */
  public default void cyclicNext() {
    // Example: on the last of three elements, next makes the cursor invalid and toFirst puts it on
    // the first. On an empty sequence it stays invalid.
    next();
    if (!ok()) {
      toFirst();
    }
  }
}
