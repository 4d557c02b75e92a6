package com.welneria.obf.graph.base;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Doubly linked list whose elements sit in {@link ListCell}s. Besides the collection methods it
 * hands out its cells, so callers can walk, insert at and remove cells directly.
 */
public class NodeList2 extends AbstractCollection implements Iterable {

  /**
   * Invariants: first.prev and last.next are null, first and last are both null exactly when the
   * list is empty, and size counts the linked cells.
   */
  private ListCell first;
  private ListCell last;
  private int size;

  public NodeList2() {
  }

  /** Creates a list holding the elements of the given collection, in its iteration order. */
  public NodeList2(Collection c) {
    addAll(c);
  }

  /** Creates a list holding the elements the cursor visits from its current position on. */
  public NodeList2(PathCursor c) {
    // Consumes the cursor: it ends invalid, past the last element.
    for (; c.ok(); c.next()) {
      addLast(c.current());
    }
  }

  public NodeList2(Iterator it) {
    while (it.hasNext()) {
      addLast(it.next());
    }
  }

  public NodeList2(Object[] a) {
    for (int i = 0; i < a.length; i++) {
      addLast(a[i]);
    }
  }

  //---------------------------------------------------------------- cells

  /** Links an unlinked cell after the given cell; a null reference cell makes it the first cell. */
  public void insertCellAfter(ListCell cell, ListCell ref) {
    // The cell must not be linked in any list, and ref must be a cell of this list. Neither is
    // checked, and size grows regardless.
    if (ref == null) {
      linkFirst(cell);
      return;
    }
    cell.prev = ref;
    cell.next = ref.next;
    if (ref.next != null) {
      ref.next.prev = cell;
    } else {
      last = cell;
    }
    ref.next = cell;
    size++;
  }

  /** Links an unlinked cell before the given cell; a null reference cell makes it the last cell. */
  public void insertCellBefore(ListCell cell, ListCell ref) {
    // Same preconditions as insertCellAfter.
    if (ref == null) {
      linkLast(cell);
      return;
    }
    cell.next = ref;
    cell.prev = ref.prev;
    if (ref.prev != null) {
      ref.prev.next = cell;
    } else {
      first = cell;
    }
    ref.prev = cell;
    size++;
  }

  private void linkFirst(ListCell cell) {
    cell.prev = null;
    cell.next = first;
    if (first != null) {
      first.prev = cell;
    } else {
      last = cell;
    }
    first = cell;
    size++;
  }

  private void linkLast(ListCell cell) {
    cell.next = null;
    cell.prev = last;
    if (last != null) {
      last.next = cell;
    } else {
      first = cell;
    }
    last = cell;
    size++;
  }

  /**
   * Takes the cell out of the list. The cell keeps its links to its former neighbours, so walking
   * on from a removed cell still reaches the rest of the list.
   */
  public void unlinkCell(ListCell cell) {
    // The cell must be linked in this list; size is decremented without checking.
    if (cell.prev != null) {
      cell.prev.next = cell.next;
    } else {
      first = cell.next;
    }
    if (cell.next != null) {
      cell.next.prev = cell.prev;
    } else {
      last = cell.prev;
    }
    size--;
  }

  /** Removes the cell and returns its value. */
  public Object removeCell(ListCell cell) {
    unlinkCell(cell);
    return cell.value;
  }

  public Object remove(ListCell cell) {
    return removeCell(cell);
  }

  public void addFirst(ListCell cell) {
    linkFirst(cell);
  }

  public void addLast(ListCell cell) {
    linkLast(cell);
  }

  public void append(ListCell cell) {
    linkLast(cell);
  }

  public void appendCell(ListCell cell) {
    linkLast(cell);
  }

  public void addLastCell(ListCell cell) {
    linkLast(cell);
  }

  public void addFirstCell(ListCell cell) {
    linkFirst(cell);
  }

  public void insertBefore(ListCell cell, ListCell ref) {
    insertCellBefore(cell, ref);
  }

  public void insertAfter(ListCell cell, ListCell ref) {
    insertCellAfter(cell, ref);
  }

  public ListCell firstCell() {
    return first;
  }

  public ListCell lastCell() {
    return last;
  }

  public ListCell getFirstCell() {
    return first;
  }

  public ListCell getLastCell() {
    return last;
  }

  public ListCell head() {
    return first;
  }

  public ListCell getHead() {
    return first;
  }

  public ListCell getTail() {
    return last;
  }

  public ListCell end() {
    return last;
  }

  /** Returns the cell after the given one; the list is a ring (a hull's points), so after the last comes the first. */
  public ListCell next(ListCell cell) {
    // In a one-cell list the cell is its own successor and predecessor.
    return cyclicNext(cell);
  }

  /** Returns the cell before the given one; before the first comes the last. */
  public ListCell prev(ListCell cell) {
    return cell.prev != null ? cell.prev : last;
  }

  /** Returns the cell after the given one; after the last cell this is the first cell. */
  public ListCell cyclicNext(ListCell cell) {
    return cell.next != null ? cell.next : first;
  }

  /** Returns the first cell holding an element equal to o, or null. */
  public ListCell cellOf(Object o) {
    for (ListCell c = first; c != null; c = c.next) {
      // Compares with equals, so null matches a null element; only the first match is returned.
      if (o == null ? c.value == null : o.equals(c.value)) {
        return c;
      }
    }
    return null;
  }

  /** Returns the cell at the given position. */
  public ListCell cellAt(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("index " + index + ", size " + size);
    }
    ListCell c = first;
    // Walks from the first cell, so the cost grows with index.
    for (int i = 0; i < index; i++) {
      c = c.next;
    }
    return c;
  }

  //---------------------------------------------------------------- elements

  public boolean add(Object o) {
    addLast(o);
    return true;
  }

  public void add(int index, Object o) {
    // Inserting at size appends, which also covers the empty list. Other indexes go through cellAt
    // and its bounds check.
    if (index == size) {
      addLast(o);
    } else {
      insertBefore(o, cellAt(index));
    }
  }

  public ListCell addFirst(Object o) {
    ListCell c = new ListCell(o);
    linkFirst(c);
    return c;
  }

  public ListCell addLast(Object o) {
    ListCell c = new ListCell(o);
    linkLast(c);
    return c;
  }

  public ListCell append(Object o) {
    return addLast(o);
  }

  public ListCell insertFirst(Object o) {
    return addFirst(o);
  }

  public ListCell insertLast(Object o) {
    return addLast(o);
  }

  /** Adds the element at the front; pop takes it off again. */
  public ListCell push(Object o) {
    return addFirst(o);
  }

  public ListCell addCell(Object o) {
    return addLast(o);
  }

  public ListCell newCell(Object o) {
    return addLast(o);
  }

  public ListCell addNode(Node2 n) {
    return addLast(n);
  }

  public ListCell insertBefore(Object o, ListCell ref) {
    ListCell c = new ListCell(o);
    insertCellBefore(c, ref);
    return c;
  }

  public ListCell insertAfter(Object o, ListCell ref) {
    ListCell c = new ListCell(o);
    insertCellAfter(c, ref);
    return c;
  }

  public void appendAll(Collection c) {
    for (Iterator it = c.iterator(); it.hasNext();) {
      addLast(it.next());
    }
  }

  /**
   * Consumes the cursor, which ends past its last element.
   */
  public void appendAll(PathCursor c) {
    for (; c.ok(); c.next()) {
      addLast(c.current());
    }
  }

  public boolean addAll(Collection c) {
    appendAll(c);
    // Every element is appended, so the list changed exactly when c was not empty.
    return !c.isEmpty();
  }

  public Object first() {
    if (first == null) {
      throw new NoSuchElementException();
    }
    return first.value;
  }

  public Object last() {
    if (last == null) {
      throw new NoSuchElementException();
    }
    return last.value;
  }

  public Object getFirst() {
    return first();
  }

  public Object getFirstValue() {
    return first();
  }

  public Object getLastValue() {
    return last();
  }

  public void setFirstCell(Object o) {
    // Needs a non-empty list; on an empty one first is null and this throws NullPointerException.
    first.value = o;
  }

  public void setLastCell(Object o) {
    // Needs a non-empty list too.
    last.value = o;
  }

  public Object get(int index) {
    return cellAt(index).value;
  }

  public Object elementAt(int index) {
    return get(index);
  }

  public int indexOf(Object o) {
    int i = 0;
    for (ListCell c = first; c != null; c = c.next, i++) {
      if (o == null ? c.value == null : o.equals(c.value)) {
        return i;
      }
    }
    return -1;
  }

  /** Removes the first element and returns it. */
  public Object pop() {
    // Throws NoSuchElementException on an empty list; poll and the other aliases below do the
    // same.
    return removeCell(firstCellOrFail());
  }

  public Object poll() {
    return pop();
  }

  public Object pollFirst() {
    return pop();
  }

  public Object popFirst() {
    return pop();
  }

  public Object removeFirst() {
    return pop();
  }

  public Object removeHead() {
    return pop();
  }

  public Object removeLast() {
    if (last == null) {
      throw new NoSuchElementException();
    }
    return removeCell(last);
  }

  private ListCell firstCellOrFail() {
    if (first == null) {
      throw new NoSuchElementException();
    }
    return first;
  }

  public boolean remove(Object o) {
    // Removes only the first equal element.
    ListCell c = cellOf(o);
    if (c == null) {
      return false;
    }
    unlinkCell(c);
    return true;
  }

  /** Removes the element the cursor points at; the cursor must come from this list. */
  public void removeAt(PathCursor c) {
    // Only the cursor's cell is unlinked. An invalid cursor, whose cell is null, makes unlinkCell
    // throw NullPointerException.
    ListCursor lc = (ListCursor) c;
    unlinkCell(lc.cell);
  }

  public int size() {
    return size;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public void clear() {
    // Only the ends are dropped. Former cells keep their links, so a cursor standing on one still
    // walks the old chain.
    first = last = null;
    size = 0;
  }

  public boolean contains(Object o) {
    return cellOf(o) != null;
  }

  /** Reverses the order of the cells. */
  public void reverse() {
    ListCell c = first;
    while (c != null) {
      // The old next link is saved first because the swap overwrites it.
      ListCell n = c.next;
      c.next = c.prev;
      c.prev = n;
      c = n;
    }
    // Example: A, B, C becomes C, B, A. Each value stays in its cell, so cells held by callers
    // stay valid.
    ListCell t = first;
    first = last;
    last = t;
  }

  /** Sorts the elements by their natural order. */
  public void sort() {
    sort(null);
  }

  /**
   * Sorts the elements with the comparator (natural order for null). The sort is stable, and the
   * values move between the cells, so the cells themselves stay in place.
   */
  public void sort(Comparator comp) {
    Object[] a = toArray();
    // A null comparator needs Comparable elements; other elements throw ClassCastException.
    Arrays.sort(a, comp);
    int i = 0;
    // Cells held by callers may now hold different values.
    for (ListCell c = first; c != null; c = c.next) {
      c.value = a[i++];
    }
  }

  public void sortWith(Comparator comp) {
    sort(comp);
  }

  public Object[] toArray() {
    Object[] a = new Object[size];
    int i = 0;
    for (ListCell c = first; c != null; c = c.next) {
      a[i++] = c.value;
    }
    return a;
  }

  public PathCursor cursor() {
    return new ListCursor(this);
  }

  public Iterator iterator() {
    return new Iterator() {
      // The successor is taken before the value is returned, so remove() can unlink lastCell
      // without disturbing the walk.
      private ListCell nextCell = first;
      private ListCell lastCell;

      public boolean hasNext() {
        return nextCell != null;
      }

      public Object next() {
        if (nextCell == null) {
          throw new NoSuchElementException();
        }
        lastCell = nextCell;
        nextCell = nextCell.next;
        return lastCell.value;
      }

      public void remove() {
        if (lastCell == null) {
          throw new IllegalStateException();
        }
        unlinkCell(lastCell);
        // Cleared so that a second remove() without next() throws IllegalStateException.
        lastCell = null;
      }
    };
  }

  /** Returns a new list with the elements in the same order. */
  public ArrayList toList() {
    return new ArrayList(this);
  }

  /**
   * Cursor over the cells of a list. It stands on a cell and follows the cell links, so changes
   * to the list are seen by the cursor.
   */
  static class ListCursor implements PathCursor {
    final NodeList2 list;
    ListCell cell;

    ListCursor(NodeList2 list) {
      this.list = list;
      // Starts on the first cell; on an empty list the cursor is invalid at once.
      this.cell = list.first;
    }

    public boolean ok() {
      return cell != null;
    }

    public void next() {
      // Moving an invalid cursor does nothing, so it stays invalid.
      if (cell != null) {
        cell = cell.next;
      }
    }

    public void prev() {
      if (cell != null) {
        cell = cell.prev;
      }
    }

    public void toFirst() {
      cell = list.first;
    }

    public void toLast() {
      cell = list.last;
    }

    public Object current() {
      // Needs a valid cursor; with no current cell this throws NullPointerException.
      return cell.value;
    }

    public int size() {
      return list.size;
    }

    /** Returns the position of the current cell in the list, or -1 for an invalid cursor. */
    public int index() {
      int i = 0;
      // Walks from the first cell; a removed cell is never reached and gives -1.
      for (ListCell c = list.first; c != null; c = c.next, i++) {
        if (c == cell) {
          return i;
        }
      }
      return -1;
    }

    /** Removes the current element from the list; the cursor stays on the removed cell. */
    public void remove() {
      list.unlinkCell(cell);
    }
  }
}
