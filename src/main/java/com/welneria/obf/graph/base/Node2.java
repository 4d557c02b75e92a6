package com.welneria.obf.graph.base;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Node of a {@link Graph}. A node knows its outgoing and incoming edges, each kept in a list of
 * its own in the order they were attached, and its index, which is its position in the node
 * sequence of the graph (0 up to the node count minus one).
 */
public class Node2 extends GraphElement implements com.welneria.obf.A.A.Y {

  Edge firstOut;
  Edge lastOut;
  Edge firstIn;
  Edge lastIn;
  int outDegree;
  int inDegree;

  /** Creates a node and appends it to the node sequence of the graph. */
  public Node2(Graph g) {
    // Owner is fixed at creation, since a removed node may be reinserted only into this graph.
    owner = g;
    g.registerNode(this);
  }

  //---------------------------------------------------------------- identity

  public Graph getOwnerGraph() {
    // Returns the current graph, not the owner, so it is null while the node is removed.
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
    // With several incoming edges only the first in list order counts, so sorting the incoming
    // edges can change the parent.
    return firstIn == null ? null : firstIn.source;
  }

  //---------------------------------------------------------------- edge cursors

  /** Returns a cursor over the outgoing edges followed by the incoming edges. */
  public EdgeCursor edges() {
    // Each call builds a fresh array, so edges attached or removed afterwards do not change what
    // the cursor walks.
    return new Graph.EdgeArrayCursor(edgeArray());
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
    return new Graph.EdgeArrayCursor(outEdgeArray());
  }

  public EdgeCursor getOutEdges() {
    return outEdges();
  }

  public EdgeCursor outArcs() {
    return outEdges();
  }

  public EdgeCursor inEdges() {
    return new Graph.EdgeArrayCursor(inEdgeArray());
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
    return startingAt(edgeArray(), start);
  }

  /** Returns a cursor over the outgoing edges, starting at the given one and wrapping around. */
  public EdgeCursor outEdgesFrom(Edge start) {
    return startingAt(outEdgeArray(), start);
  }

  /** Cursor over the edges from the last place of start on (else the first), wrapping around. */
  private static EdgeCursor startingAt(Edge[] a, Edge start) {
    // The loop does not stop at a match, so the last place of start wins; an absent or null start
    // leaves 0.
    int startAt = 0;
    for (int i = 0; i < a.length; i++) {
      if (a[i] == start) {
        startAt = i;
      }
    }
    Edge[] b = new Edge[a.length];
    for (int i = 0; i < a.length; i++) {
      // For a of length 3 and startAt 1 this yields a[1], a[2], a[0]; an empty a skips the loop,
      // so the modulo never divides by zero.
      b[i] = a[(startAt + i) % a.length];
    }
    return new Graph.EdgeArrayCursor(b);
  }

  //---------------------------------------------------------------- neighbours

  /** Returns a cursor over the opposite ends of all edges, in the order of {@link #edges()}. */
  public NodeCursor neighbors() {
    return oppositeEnds(edgeArray());
  }

  /** Returns a cursor over the targets of the outgoing edges. */
  public NodeCursor successors() {
    return oppositeEnds(outEdgeArray());
  }

  public NodeCursor outNeighbors() {
    return successors();
  }

  public NodeCursor children() {
    return successors();
  }

  /** Returns a cursor over the sources of the incoming edges. */
  public NodeCursor predecessors() {
    return oppositeEnds(inEdgeArray());
  }

  public NodeCursor inNeighbors() {
    return predecessors();
  }

  private NodeCursor oppositeEnds(Edge[] edges) {
    Node2[] a = new Node2[edges.length];
    for (int i = 0; i < a.length; i++) {
      // One entry per edge, so a node joined by parallel edges appears once for each.
      a[i] = edges[i].opposite(this);
    }
    return new Graph.NodeArrayCursor(a);
  }

  /** Returns an edge from this node to the given node, or null if there is none. */
  public Edge getEdgeTo(Node2 v) {
    // Returns the first match in outgoing order, so with parallel edges the earliest attached or
    // sorted one.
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
    // An outgoing edge is preferred; the incoming list is searched only when none leads to v.
    Edge e = getEdgeTo(v);
    return e != null ? e : getEdgeFrom(v);
  }

  //---------------------------------------------------------------- edge order

  /** Sorts the outgoing edges with the comparator; the sort is stable. */
  public void sortOutEdges(Comparator c) {
    Edge[] a = outEdgeArray();
    // Arrays.sort on objects is stable, so edges the comparator ties keep their current order.
    Arrays.sort(a, c);
    // Links are rebuilt from the sorted array by appending each edge; the degree stays the same.
    firstOut = lastOut = null;
    for (int i = 0; i < a.length; i++) {
      // Set before lastOut moves on, so it points at the edge sorted just before.
      a[i].prevOut = lastOut;
      // Cleared so the edge sorted last ends the list instead of keeping its old successor.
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
    // A null comparator leaves that list in its current order.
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
    // Sized by outDegree, so outDegree must equal the length of the outgoing list; a longer list
    // overruns the array.
    Edge[] a = new Edge[outDegree];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      a[i++] = e;
    }
    return a;
  }

  /** Returns the outgoing edges followed by the incoming edges. */
  Edge[] edgeArray() {
    // copyOf pads with nulls up to degree(); the incoming edges then fill from outDegree on, so 2
    // out and 3 in give out at 0..1 and in at 2..4.
    Edge[] a = Arrays.copyOf(outEdgeArray(), degree());
    System.arraycopy(inEdgeArray(), 0, a, outDegree, inDegree);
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

  public String toString() {
    return "node " + index;
  }
}
