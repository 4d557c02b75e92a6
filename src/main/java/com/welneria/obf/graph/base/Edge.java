package com.welneria.obf.graph.base;

/**
 * Directed edge of a {@link Graph}. Each edge sits in the outgoing edge list of its source and in
 * the incoming edge list of its target; its index is its position in the edge sequence of the
 * graph.
 */
public class Edge extends GraphElement implements com.welneria.obf.A.A.H {

  /** Insert a new edge after the reference edge. */
  public static final int AFTER = 0;
  /** Insert a new edge before the reference edge. */
  public static final int BEFORE = 1;

  /**
   * The ends stay set after removal, so reInsertEdge can link the edge again.
   */
  Node2 source;
  Node2 target;

  /**
   * Links in the two doubly linked lists. They are null at the list ends and cleared when the edge
   * is unlinked.
   */
  Edge nextOut;
  Edge prevOut;
  Edge nextIn;
  Edge prevIn;

  /** Creates an edge from s to t appended to both edge lists, and adds it to the graph. */
  public Edge(Graph g, Node2 s, Node2 t) {
    // Null references with AFTER append the edge at the end of both lists.
    this(g, s, null, t, null, AFTER, AFTER);
  }

  /**
   * Creates an edge from s to t and adds it to the graph. In the outgoing list of s it is put
   * after or before the edge sRef (sDir is AFTER or BEFORE), in the incoming list of t after or
   * before tRef; a null reference edge puts it at the end (AFTER) or at the start (BEFORE).
   */
  public Edge(Graph g, Node2 s, Edge sRef, Node2 t, Edge tRef, int sDir, int tDir) {
    // owner is set before registering; reInsertEdge later requires owner to be this graph.
    owner = g;
    g.registerEdge(this, s, sRef, sDir, t, tRef, tDir);
  }

  //---------------------------------------------------------------- ends

  public Node2 source() {
    return source;
  }

  public Node2 target() {
    return target;
  }

  public Node2 getSource() {
    return source;
  }

  public Node2 getTarget() {
    return target;
  }

  public Node2 getSourceNode() {
    return source;
  }

  public Node2 getTargetNode() {
    return target;
  }

  public Node2 tail() {
    return source;
  }

  public Node2 head() {
    return target;
  }

  /** Returns the end of the edge that is not v; for a self-loop this is v itself. */
  public Node2 opposite(Node2 v) {
    // Any v that is not the source, even a node not on the edge, gets the source.
    return v == source ? target : source;
  }

  public Node2 other(Node2 v) {
    return opposite(v);
  }

  public Node2 otherEnd(Node2 v) {
    return opposite(v);
  }

  public Node2 getOpposite(Node2 v) {
    return opposite(v);
  }

  public boolean isSelfLoop() {
    return source == target;
  }

  public boolean isLoop() {
    return source == target;
  }

  /** Returns whether the edge leads back to the node it starts at. */
  public boolean isBackArc() {
    return source == target;
  }

  //---------------------------------------------------------------- neighbours in the edge lists

  /** Returns the next edge in the outgoing list of the source, or null. */
  public Edge nextOutEdge() {
    return nextOut;
  }

  public Edge nextOut() {
    return nextOut;
  }

  public Edge nextOutgoing() {
    return nextOut;
  }

  public Edge getNextOut() {
    return nextOut;
  }

  public Edge getNextOutEdge() {
    return nextOut;
  }

  public Edge next() {
    // next() follows the source's outgoing list, not the graph's edge sequence.
    return nextOut;
  }

  public Edge nextEdge() {
    return nextOut;
  }

  public Edge getNextEdge() {
    return nextOut;
  }

  /** Returns the previous edge in the outgoing list of the source, or null. */
  public Edge prevOutEdge() {
    return prevOut;
  }

  public Edge getPrevRight() {
    // getPrevRight walks the outgoing list, and getPrevLeft the incoming list.
    return prevOut;
  }

  public Edge prev() {
    return prevOut;
  }

  /** Returns the next edge in the incoming list of the target, or null. */
  public Edge nextInEdge() {
    return nextIn;
  }

  public Edge nextIn() {
    return nextIn;
  }

  public Edge nextIncoming() {
    return nextIn;
  }

  public Edge getNextIn() {
    return nextIn;
  }

  public Edge getNextInEdge() {
    return nextIn;
  }

  /** Returns the previous edge in the incoming list of the target, or null. */
  public Edge prevInEdge() {
    return prevIn;
  }

  public Edge getPrevLeft() {
    return prevIn;
  }

  /** Returns the first outgoing edge of this edge's source. */
  public Edge firstOutgoing() {
    return source.firstOut;
  }

  /** Returns the first incoming edge of this edge's target. */
  public Edge firstIncoming() {
    return target.firstIn;
  }

  public String toString() {
    // A removed edge keeps its last index, so the text shows that index.
    return "edge " + index + " (" + source + " -> " + target + ")";
  }
}
