package com.welneria.obf.A.A;

/**
 * Map from nodes and edges to values; set(key, value) stores a value.
 */
public interface M {

  /**
   * Keys are nodes or edges of the graph, and values may be any object.
   */
  public void set(Object key, Object value);
}
