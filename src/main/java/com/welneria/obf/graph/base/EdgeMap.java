package com.welneria.obf.graph.base;

/**
 * Values kept per edge.
 */
public interface EdgeMap extends CostFunction, DataHolder {

  public Object get(Object edge);

  /** Returns whether a value has been stored for the edge. */
  public boolean contains(Object edge);

  public default Object getObject(Object edge) {
    return get(edge);
  }

  public default double weightOf(Object edge) {
    // An edge with no stored value weighs 0.
    return getDouble(edge);
  }
}
