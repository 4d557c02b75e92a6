package com.welneria.obf.graph.base;

/**
 * Takes a value for each element (node, edge or other key) of a graph. Implementations provide
 * {@link #set(Object, Object)}; the typed setters and the other names store through it.
 */
public interface DataHolder {

  /** Stores the value for the element. */
  public void set(Object element, Object value);

  public default void setInt(Object element, int value) {
    set(element, Integer.valueOf(value));
  }

  public default void setDouble(Object element, double value) {
    set(element, Double.valueOf(value));
  }

  public default void setBool(Object element, boolean value) {
    set(element, Boolean.valueOf(value));
  }

  public default void setBoolean(Object element, boolean value) {
    // setBoolean and setFlag go through setBool, so overriding setBool covers both.
    setBool(element, value);
  }

  public default void setObject(Object element, Object value) {
    set(element, value);
  }

  public default void put(Object element, Object value) {
    set(element, value);
  }

  public default void setData(Object element, Object value) {
    set(element, value);
  }

  public default void setFlag(Object element, boolean value) {
    setBool(element, value);
  }
}
