package com.welneria.obf.graph.base;

/**
 * Cell of a {@link NodeList2}: holds one value and links to its neighbour cells. A cell that is
 * removed from its list keeps its links, so a cursor or loop standing on it can still step on.
 */
public class ListCell {

  Object value;
  ListCell next;
  ListCell prev;

  public ListCell(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Only the value changes; the cell keeps its place and links in the list.
   */
  public void setValue(Object value) {
    this.value = value;
  }

  public Object value() {
    return value;
  }

  public Object element() {
    return value;
  }

  public Object getInfo() {
    return value;
  }

  public Object info() {
    return value;
  }

  public Object getData() {
    return value;
  }

  public void setInfo(Object value) {
    this.value = value;
  }

  /**
   * Throws ClassCastException when the value is not a node; a null value returns null.
   */
  public Node2 getNode() {
    return (Node2) value;
  }

  /** Returns the following cell, or null for the last cell. */
  public ListCell next() {
    return next;
  }

  public ListCell getNext() {
    return next;
  }

  public ListCell succ() {
    return next;
  }

  public ListCell successor() {
    return next;
  }

  /** Returns the preceding cell, or null for the first cell. */
  public ListCell prev() {
    return prev;
  }

  public ListCell getPrev() {
    return prev;
  }

  public ListCell pred() {
    return prev;
  }

  public ListCell previous() {
    return prev;
  }

  /**
   * String.valueOf prints a null value as null instead of throwing.
   */
  public String toString() {
    return String.valueOf(value);
  }
}
