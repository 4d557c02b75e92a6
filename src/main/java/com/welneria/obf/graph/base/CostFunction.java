package com.welneria.obf.graph.base;

/**
 * Gives a value for each element (node, edge or other key) of a graph. Implementations provide
 * {@link #get(Object)} or one of the typed accessors; the other accessors and the names under
 * which callers ask for the same value fall back on those.
 */
public interface CostFunction {

  /** Returns the value for the element. */
  public default Object get(Object element) {
    // The typed accessors below call get, not one another.
    throw new UnsupportedOperationException("get");
  }

  /** Returns the value for the element as an int; no value counts as 0. */
  public default int getInt(Object element) {
    // Overriding only getInt leaves getDouble and getBool calling this get and throwing.
    Object v = get(element);
    // A value that is not a Number throws ClassCastException. A Double is truncated, e.g. 2.9
    // gives 2.
    return v == null ? 0 : ((Number) v).intValue();
  }

  /** Returns the value for the element as a double; no value counts as 0. */
  public default double getDouble(Object element) {
    Object v = get(element);
    return v == null ? 0 : ((Number) v).doubleValue();
  }

  /** Returns the value for the element as a boolean; no value counts as false. */
  public default boolean getBool(Object element) {
    Object v = get(element);
    // A value that is not a Boolean throws ClassCastException.
    return v != null && ((Boolean) v).booleanValue();
  }

  public default Object value(Object element) {
    return get(element);
  }

  public default Object getValue(Object element) {
    return get(element);
  }

  public default Object getData(Object element) {
    return get(element);
  }

  public default Object lookup(Object element) {
    return get(element);
  }

  public default Object cost(Object element) {
    return get(element);
  }

  /**
   * The cost names go through getDouble or getInt, so overriding those covers them.
   */
  public default double getCost(Object element) {
    return getDouble(element);
  }

  public default double doubleCost(Object element) {
    return getDouble(element);
  }

  public default int intCost(Object element) {
    return getInt(element);
  }

  public default boolean accept(Object element) {
    // accept, accepts, test and getBoolean all go through getBool.
    return getBool(element);
  }

  public default boolean accepts(Object element) {
    return getBool(element);
  }

  public default boolean test(Object element) {
    return getBool(element);
  }

  public default boolean getBoolean(Object element) {
    return getBool(element);
  }
}
