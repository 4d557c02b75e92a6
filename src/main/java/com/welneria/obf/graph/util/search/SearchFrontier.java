package com.welneria.obf.graph.util.search;

import com.welneria.obf.graph.base.Node2;

/**
 * Nodes waiting to be visited by a search, each with a priority; the node with the smallest
 * priority comes out first.
 */
public interface SearchFrontier {

  /**
   * Adds a node that is not in the frontier yet, with the given priority.
   */
  public void add(Node2 node, double priority);

  /** Lowers the priority of a node in the frontier. */
  public void decreaseKey(Node2 node, double priority);

  /** Removes the node with the smallest priority and returns it. */
  public Node2 removeMin();

  /**
   * Whether the node is waiting in the frontier. This is false again once it has been removed.
   */
  public boolean contains(Node2 node);

  public boolean isEmpty();
}
