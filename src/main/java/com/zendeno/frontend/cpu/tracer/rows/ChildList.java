package com.zendeno.frontend.cpu.tracer.rows;

import java.util.AbstractList;

/**
 * Read-only view on a contiguous range of an array.
 */
public class ChildList<T>
    extends AbstractList<T>
{
  private T[] items;
  private int offset;
  private int size;

  public ChildList(T[] items, int offset, int size) {
    this.items = items;
    this.offset = offset;
    this.size = size;
  }

  /**
   * Negative indexes are not checked here and reach the backing array directly.
   */
  public T get(int i) {
    if (i >= size)
      throw new IndexOutOfBoundsException("" + i + " >= " + size);
    return items[offset + i];
  }

  public int size() {
    return size;
  }

  /**
   * Only extends the range; the caller must make sure the next array element belongs to it.
   */
  public void grow() {
    size++;
  }

  // returns the array element just past the current range
  public T getLast() {
    int index = offset + size;
    // When the range already ends at the array's end, there is no next element and this throws.
    if (index >= items.length) {
      throw new IndexOutOfBoundsException("" + index + " >= " + items.length);
    }
    return items[index];
  }
}
