package com.welneria.obf.graph.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Node of a {@link Graph}. A node knows its outgoing and incoming edges, each kept in a list of
 * its own in the order they were attached, and its index, which is its position in the node
 * sequence of the graph (0 up to the node count minus one).
 */
public class Node2 implements com.welneria.obf.A.A.Y {

  /** The graph the node is in, or null while the node is removed. */
  Graph graph;
  /** The graph the node was created in; a removed node may be reinserted there only. */
  Graph owner;
  int index;

  Edge firstOut;
  Edge lastOut;
  Edge firstIn;
  Edge lastIn;
  int outDegree;
  int inDegree;

  /** Creates a node and appends it to the node sequence of the graph. */
  public Node2(Graph g) {
    owner = g;
    g.registerNode(this);
  }

  //---------------------------------------------------------------- identity

  public int index() {
    return index;
  }

  public int getIndex() {
    return index;
  }

  public int id() {
    return index;
  }

  public Graph getGraph() {
    return graph;
  }

  public Graph graph() {
    return graph;
  }

  public Graph getOwnerGraph() {
    return graph;
  }

  //---------------------------------------------------------------- degrees

  public int degree() {
    return inDegree + outDegree;
  }

  public int getDegree() {
    return degree();
  }

  public int inDegree() {
    return inDegree;
  }

  public int outDegree() {
    return outDegree;
  }

  public int getInDegree() {
    return inDegree;
  }

  public int getOutDegree() {
    return outDegree;
  }

  public int incomingCount() {
    return inDegree;
  }

  public int outgoingCount() {
    return outDegree;
  }

  public int childCount() {
    return outDegree;
  }

  //---------------------------------------------------------------- first and last edges

  public Edge firstOutEdge() {
    return firstOut;
  }

  public Edge firstOut() {
    return firstOut;
  }

  public Edge firstOutgoing() {
    return firstOut;
  }

  public Edge getFirstOutEdge() {
    return firstOut;
  }

  public Edge outHead() {
    return firstOut;
  }

  public Edge outEdge() {
    return firstOut;
  }

  public Edge firstEdge() {
    return firstOut;
  }

  public Edge getFirstEdge() {
    return firstOut;
  }

  public Edge lastOutEdge() {
    return lastOut;
  }

  public Edge lastOut() {
    return lastOut;
  }

  public Edge lastOutgoing() {
    return lastOut;
  }

  public Edge lastEdge() {
    return lastOut;
  }

  public Edge getLastEdge() {
    return lastOut;
  }

  public Edge firstInEdge() {
    return firstIn;
  }

  public Edge firstIn() {
    return firstIn;
  }

  public Edge firstIncoming() {
    return firstIn;
  }

  public Edge getFirstInEdge() {
    return firstIn;
  }

  public Edge inHead() {
    return firstIn;
  }

  public Edge inEdge() {
    return firstIn;
  }

  public Edge lastInEdge() {
    return lastIn;
  }

  public Edge lastIn() {
    return lastIn;
  }

  public Edge lastIncoming() {
    return lastIn;
  }

  /** Returns the first incoming edge, which in a rooted tree leads from the parent. */
  public Edge parentEdge() {
    return firstIn;
  }

  /** Returns a cursor over the predecessors; in a rooted tree it stands on the parent. */
  public NodeCursor parentArc() {
    return predecessors();
  }

  /** Returns the source of the first incoming edge, or null for a node without one. */
  public Node2 parent() {
    return firstIn == null ? null : firstIn.source;
  }

  //---------------------------------------------------------------- edge cursors

  /** Returns a cursor over the outgoing edges followed by the incoming edges. */
  public EdgeCursor edges() {
    Edge[] a = new Edge[degree()];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      a[i++] = e;
    }
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      a[i++] = e;
    }
    return new Graph.EdgeArrayCursor(a, i);
  }

  public EdgeCursor incidentEdges() {
    return edges();
  }

  public EdgeCursor edgeCursor() {
    return edges();
  }

  public EdgeCursor getAllEdges() {
    return edges();
  }

  public EdgeCursor outEdges() {
    Edge[] a = new Edge[outDegree];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      a[i++] = e;
    }
    return new Graph.EdgeArrayCursor(a, i);
  }

  public EdgeCursor getOutEdges() {
    return outEdges();
  }

  public EdgeCursor outArcs() {
    return outEdges();
  }

  public EdgeCursor inEdges() {
    Edge[] a = new Edge[inDegree];
    int i = 0;
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      a[i++] = e;
    }
    return new Graph.EdgeArrayCursor(a, i);
  }

  public EdgeCursor getInEdges() {
    return inEdges();
  }

  public EdgeCursor inArcs() {
    return inEdges();
  }

  /**
   * Returns a cursor over all edges at this node in the order of {@link #edges()}, starting at the
   * given edge and continuing cyclically with the edges before it.
   */
  public EdgeCursor edgesStartingAt(Edge start) {
    EdgeCursor all = edges();
    Edge[] a = new Edge[all.size()];
    int n = 0;
    int startAt = 0;
    for (; all.ok(); all.next()) {
      if (all.edge() == start) {
        startAt = n;
      }
      a[n++] = all.edge();
    }
    Edge[] b = new Edge[n];
    for (int i = 0; i < n; i++) {
      b[i] = a[(startAt + i) % n];
    }
    return new Graph.EdgeArrayCursor(b, n);
  }

  /** Returns a cursor over the outgoing edges, starting at the given one and wrapping around. */
  public EdgeCursor outEdgesFrom(Edge start) {
    Edge[] a = new Edge[outDegree];
    int n = 0;
    int startAt = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      if (e == start) {
        startAt = n;
      }
      a[n++] = e;
    }
    Edge[] b = new Edge[n];
    for (int i = 0; i < n; i++) {
      b[i] = a[(startAt + i) % n];
    }
    return new Graph.EdgeArrayCursor(b, n);
  }

  //---------------------------------------------------------------- neighbours

  /** Returns a cursor over the opposite ends of all edges, in the order of {@link #edges()}. */
  public NodeCursor neighbors() {
    Node2[] a = new Node2[degree()];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      a[i++] = e.target;
    }
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      a[i++] = e.source;
    }
    return new Graph.NodeArrayCursor(a, i);
  }

  /** Returns a cursor over the targets of the outgoing edges. */
  public NodeCursor successors() {
    Node2[] a = new Node2[outDegree];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      a[i++] = e.target;
    }
    return new Graph.NodeArrayCursor(a, i);
  }

  public NodeCursor outNeighbors() {
    return successors();
  }

  public NodeCursor children() {
    return successors();
  }

  /** Returns a cursor over the sources of the incoming edges. */
  public NodeCursor predecessors() {
    Node2[] a = new Node2[inDegree];
    int i = 0;
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      a[i++] = e.source;
    }
    return new Graph.NodeArrayCursor(a, i);
  }

  public NodeCursor inNeighbors() {
    return predecessors();
  }

  /** Returns an edge from this node to the given node, or null if there is none. */
  public Edge getEdgeTo(Node2 v) {
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      if (e.target == v) {
        return e;
      }
    }
    return null;
  }

  public Edge edgeTo(Node2 v) {
    return getEdgeTo(v);
  }

  /** Returns an edge from the given node to this node, or null if there is none. */
  public Edge getEdgeFrom(Node2 v) {
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      if (e.source == v) {
        return e;
      }
    }
    return null;
  }

  /** Returns an edge between this node and the given node in either direction, or null. */
  public Edge getEdge(Node2 v) {
    Edge e = getEdgeTo(v);
    return e != null ? e : getEdgeFrom(v);
  }

  //---------------------------------------------------------------- edge order

  /** Sorts the outgoing edges with the comparator; the sort is stable. */
  public void sortOutEdges(Comparator c) {
    Edge[] a = outEdgeArray();
    Arrays.sort(a, c);
    firstOut = lastOut = null;
    for (int i = 0; i < a.length; i++) {
      a[i].prevOut = lastOut;
      a[i].nextOut = null;
      if (lastOut == null) {
        firstOut = a[i];
      } else {
        lastOut.nextOut = a[i];
      }
      lastOut = a[i];
    }
  }

  /** Sorts the incoming edges with the comparator; the sort is stable. */
  public void sortInEdges(Comparator c) {
    Edge[] a = inEdgeArray();
    Arrays.sort(a, c);
    firstIn = lastIn = null;
    for (int i = 0; i < a.length; i++) {
      a[i].prevIn = lastIn;
      a[i].nextIn = null;
      if (lastIn == null) {
        firstIn = a[i];
      } else {
        lastIn.nextIn = a[i];
      }
      lastIn = a[i];
    }
  }

  /** Sorts the outgoing edges with the first comparator and the incoming edges with the second. */
  public void sortEdges(Comparator outComparator, Comparator inComparator) {
    if (outComparator != null) {
      sortOutEdges(outComparator);
    }
    if (inComparator != null) {
      sortInEdges(inComparator);
    }
  }

  /** Sorts the outgoing and the incoming edges with the same comparator. */
  public void sortEdges(Comparator c) {
    sortEdges(c, c);
  }

  public void setOutgoingOrder(Comparator c) {
    sortOutEdges(c);
  }

  public void setIncomingOrder(Comparator c) {
    sortInEdges(c);
  }

  public void sortChildren(Comparator c) {
    sortOutEdges(c);
  }

  Edge[] outEdgeArray() {
    Edge[] a = new Edge[outDegree];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      a[i++] = e;
    }
    return a;
  }

  Edge[] inEdgeArray() {
    Edge[] a = new Edge[inDegree];
    int i = 0;
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      a[i++] = e;
    }
    return a;
  }

  /** Returns the outgoing edges as a list. */
  public ArrayList outEdgeList() {
    return new ArrayList(Arrays.asList(outEdgeArray()));
  }

  public String toString() {
    return "node " + index;
  }
}
