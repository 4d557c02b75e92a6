package com.welneria.obf.graph.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Node and edge map backed by a {@link Map}. Elements are keys as they are, so a map keeps its
 * values while elements are removed from and put back into their graph.
 */
public class HashDataMap implements Adjacency {

  private final Map map;

  public HashDataMap() {
    this(new HashMap());
  }

  /** Uses the given map for storage. */
  public HashDataMap(Map map) {
    // Stores into the given map itself, not a copy, so changes made through either show in both.
    this.map = map;
  }

  public Object get(Object element) {
    return map.get(element);
  }

  public boolean contains(Object element) {
    // Tells a stored null value apart from no entry, which get cannot.
    return map.containsKey(element);
  }

  public void set(Object element, Object value) {
    map.put(element, value);
  }

  /** Removes the value of the element. */
  public void remove(Object element) {
    map.remove(element);
  }

  /** Removes all values. */
  public void clear() {
    map.clear();
  }
}
