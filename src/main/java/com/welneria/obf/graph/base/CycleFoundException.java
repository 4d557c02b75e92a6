package com.welneria.obf.graph.base;

/**
 * Thrown by a search that finds a cycle where none may be.
 */
public class CycleFoundException extends RuntimeException {

  public CycleFoundException(String message) {
    // Unchecked, so a search can throw it through callers that do not declare it.
    super(message);
  }
}
