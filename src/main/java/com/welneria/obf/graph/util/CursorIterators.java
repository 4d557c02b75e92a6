package com.welneria.obf.graph.util;

import com.welneria.obf.graph.base.PathCursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Adapters between cursors and iterators.
 */
public class CursorIterators {

  private CursorIterators() {
  }

  /** Returns an iterator over the elements the cursor visits from its current position on. */
  public static Iterator fromCursor(final PathCursor cursor) {
    // The iterator advances the given cursor itself, so the cursor is at its end once iteration
    // finishes.
    return new Iterator() {
      public boolean hasNext() {
        return cursor.ok();
      }

      public Object next() {
        // Tested before reading, so an exhausted cursor throws NoSuchElementException as Iterator
        // requires. The element is read before the cursor moves on.
        if (!cursor.ok()) {
          throw new NoSuchElementException();
        }
        Object o = cursor.current();
        cursor.next();
        return o;
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }
}
