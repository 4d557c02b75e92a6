package com.welneria.obf.graph.base;

/**
 * Values kept per node.
 */
public interface NodeIntMap extends CostFunction, DataHolder {

  public Object get(Object node);

  /** Returns whether a value has been stored for the node. */
  public boolean contains(Object node);

  /**
   * The aliases below only forward, so implementers supply get, contains and setBool.
   */
  public default boolean isAssigned(Object node) {
    return contains(node);
  }

  public default Object getObject(Object node) {
    return get(node);
  }

  public default void setSelected(Object node, boolean value) {
    setBool(node, value);
  }
}
