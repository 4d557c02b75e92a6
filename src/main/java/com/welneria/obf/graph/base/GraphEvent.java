package com.welneria.obf.graph.base;

/**
 * Change to the structure of a graph: the type says what happened, the element is the node,
 * edge or node list it happened to.
 */
public class GraphEvent {

  /**
   * Listeners tell events apart by these codes, so each value must stay distinct.
   */
  public static final byte NODE_CREATION = 0;
  public static final byte EDGE_CREATION = 1;
  public static final byte PRE_NODE_REMOVAL = 2;
  public static final byte POST_NODE_REMOVAL = 3;
  public static final byte PRE_EDGE_REMOVAL = 4;
  public static final byte POST_EDGE_REMOVAL = 5;
  public static final byte NODE_REINSERTION = 6;
  public static final byte EDGE_REINSERTION = 7;
  public static final byte PRE_EDGE_CHANGE = 8;
  public static final byte POST_EDGE_CHANGE = 9;
  public static final byte SUBGRAPH_INSERTION = 10;
  public static final byte SUBGRAPH_REMOVAL = 11;
  /** Opens a group of events that belong together. */
  public static final byte PRE_EVENT = 12;
  /** Closes a group of events opened by PRE_EVENT. */
  public static final byte POST_EVENT = 13;

  private final Graph graph;
  /**
   * Stored as a byte, so type codes must stay within -128 to 127.
   */
  private final byte type;
  private final Object element;

  public GraphEvent(Graph graph, byte type, Object element) {
    this.graph = graph;
    this.type = type;
    this.element = element;
  }

  public Graph getGraph() {
    return graph;
  }

  public byte getType() {
    return type;
  }

  public byte getEventType() {
    return type;
  }

  public byte getKind() {
    return type;
  }

  public Object getElement() {
    return element;
  }

  public Object getSubject() {
    return element;
  }

  /**
   * Null when the element is an edge, a node list or anything else that is not a node.
   */
  public Node2 getNode() {
    return element instanceof Node2 ? (Node2) element : null;
  }

  public String toString() {
    return "GraphEvent type " + type + " " + element;
  }
}
