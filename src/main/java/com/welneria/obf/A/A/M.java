package com.welneria.obf.A.A;

/**
 * Map from nodes and edges to values; F(key, value) stores a value.
 */
public interface M {

  public void set(Object key, Object value);

  public default void F(Object key, Object value) {
    set(key, value);
  }
}
