package com.welneria.obf.graph.base;

/**
 * What nodes and edges share: the graph they are in and their index, which is their position in
 * the node or edge sequence of that graph.
 */
abstract class GraphElement {

  /** The graph the element is in, or null while the element is removed. */
  Graph graph;
  /** The graph the element was created in; a removed element may be reinserted there only. */
  Graph owner;
  int index;

  public int index() {
    return index;
  }

  public int getIndex() {
    return index;
  }

  /**
   * The id is the index, so it changes whenever the element's position in the sequence changes.
   */
  public int id() {
    return index;
  }

  public Graph getGraph() {
    return graph;
  }

  public Graph graph() {
    return graph;
  }
}
