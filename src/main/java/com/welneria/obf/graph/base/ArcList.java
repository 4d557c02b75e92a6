package com.welneria.obf.graph.base;

import java.util.Collection;
import java.util.Iterator;

/**
 * List of edges.
 */
public class ArcList extends NodeList2 implements com.welneria.obf.A.A.A {

  public ArcList() {
  }

  /** Creates a list holding the one edge. */
  public ArcList(Edge e) {
    addLast(e);
  }

  /** Creates a list holding the edges the cursor visits from its current position on. */
  public ArcList(EdgeCursor c) {
    super(c);
  }

  public ArcList(Edge[] edges) {
    super(edges);
  }

  public ArcList(Iterator it) {
    super(it);
  }

  public ArcList(Collection c) {
    super(c);
  }

  /**
   * Each cursor name below returns a new cursor from this method.
   */
  public EdgeCursor edges() {
    return new EdgeListCursor(this);
  }

  public EdgeCursor cursor() {
    return edges();
  }

  public EdgeCursor edgeCursor() {
    return edges();
  }

  public EdgeCursor edgeIterator() {
    return edges();
  }

  public EdgeCursor getArcs() {
    return edges();
  }

  public ListCell addArc(Edge e) {
    return addLast(e);
  }

  public ListCell addEdge(Edge e) {
    return addLast(e);
  }

  public Edge firstEdge() {
    return first();
  }

  public Edge lastEdge() {
    return last();
  }

  public Edge first() {
    // Every element must be an Edge, or the cast throws ClassCastException.
    return (Edge) super.first();
  }

  public Edge last() {
    return (Edge) super.last();
  }

  public Edge pop() {
    return (Edge) super.pop();
  }

  public Edge popEdge() {
    return pop();
  }

  static class EdgeListCursor extends ListCursor implements EdgeCursor {
    EdgeListCursor(NodeList2 list) {
      super(list);
    }

    public Edge edge() {
      // Reads the value of the cell the cursor currently points at.
      return (Edge) cell.value;
    }

    public Edge current() {
      return edge();
    }
  }
}
