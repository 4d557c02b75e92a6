package com.welneria.obf.graph.base;

/**
 * Values kept for nodes and edges alike.
 */
public interface Adjacency extends NodeIntMap, EdgeMap, com.welneria.obf.A.A.M {

  public Object get(Object element);

  public boolean contains(Object element);

  public void set(Object element, Object value);

  public default void assign(Object element, Object value) {
    set(element, value);
  }

  public default void setDirection(Object element, byte value) {
    set(element, Byte.valueOf(value));
  }

  public default Object getObject(Object element) {
    return get(element);
  }
}
