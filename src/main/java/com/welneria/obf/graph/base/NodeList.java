package com.welneria.obf.graph.base;

import java.util.Collection;
import java.util.Iterator;

/**
 * List of nodes.
 */
public class NodeList extends NodeList2 {

  public NodeList() {
  }

  /** Creates a list holding the one node. */
  public NodeList(Node2 v) {
    addLast(v);
  }

  /** Creates a list holding the nodes the cursor visits from its current position on. */
  public NodeList(NodeIterator c) {
    // The cursor is moved past its end, so it is invalid afterwards.
    super(c);
  }

  public NodeList(Node2[] nodes) {
    super(nodes);
  }

  public NodeList(Iterator it) {
    super(it);
  }

  public NodeList(Collection c) {
    super(c);
  }

  public NodeCursor nodes() {
    return new NodeListCursor(this);
  }

  public NodeCursor cursor() {
    return nodes();
  }

  public NodeCursor nodeIterator() {
    return nodes();
  }

  public NodeCursor getNodes() {
    return nodes();
  }

  public Node2 firstNode() {
    return first();
  }

  /**
   * The cast throws ClassCastException if a non-node was added through the inherited add(Object).
   */
  public Node2 first() {
    return (Node2) super.first();
  }

  public Node2 last() {
    return (Node2) super.last();
  }

  public Node2 pop() {
    return (Node2) super.pop();
  }

  public Node2 popNode() {
    return pop();
  }

  public Node2 nodeAt(int index) {
    return (Node2) get(index);
  }

  /**
   * Needs at least two elements; with fewer, the missing neighbour link makes this throw
   * NullPointerException.
   */
  public Node2 second() {
    return (Node2) firstCell().next().getValue();
  }

  /**
   * Needs at least two elements, like second().
   */
  public Node2 secondLast() {
    return (Node2) lastCell().prev().getValue();
  }

  public ListCell tail() {
    return lastCell();
  }

  static class NodeListCursor extends ListCursor implements NodeCursor {
    NodeListCursor(NodeList2 list) {
      super(list);
    }

    public Node2 node() {
      return (Node2) cell.value;
    }

    /**
     * Needed because ListCursor.current() returns Object while NodeIterator.current() returns
     * Node2; this override narrows the type.
     */
    public Node2 current() {
      return node();
    }
  }
}
