package com.welneria.obf.graph.base;

/**
 * Thrown when a graph does not meet what an algorithm needs.
 */
public class GraphException extends RuntimeException {

  /**
   * Unchecked, so algorithms may throw it without declaring it.
   */
  public GraphException(String message) {
    super(message);
  }
}
