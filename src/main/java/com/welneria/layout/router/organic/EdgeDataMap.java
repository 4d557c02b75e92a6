/*
 * Stores arbitrary data keyed by Segment in a HashMap and accepts only Segment instances; lookup
 * returns null for any key without an entry.
 */
package com.welneria.layout.router.organic;

import com.welneria.obf.graph.util.DataFilter;

import java.util.HashMap;

class EdgeDataMap implements DataFilter {
  private HashMap map;

  public EdgeDataMap() {
    this.map = new HashMap();
  }

  /**
   * Return true if the object is a Segment.
   */
  public boolean accepts(Object obj) {
    if (obj instanceof Segment) {
      return true;
    } else {
      return false;
    }
  }

  public Object lookup(Object obj) {
    return map.get(obj);
  }

  public void store(Segment key, Object data) {
    map.put(key, data);
  }
}
