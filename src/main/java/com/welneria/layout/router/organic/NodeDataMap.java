/*
 * Keeps arbitrary data for each PathEdge in a HashMap and accepts only PathEdge objects; lookup
 * gives null for keys never stored, and storing a key again replaces its earlier value.
 */
package com.welneria.layout.router.organic;

import com.welneria.obf.layout.geom.PathEdge;
import com.welneria.obf.graph.util.DataFilter;

import java.util.HashMap;

class NodeDataMap implements DataFilter {
  private HashMap map;

  public NodeDataMap() {
    this.map = new HashMap();
  }

  /**
   * Return true if the object is a PathEdge.
   */
  public boolean accepts(Object obj) {
    if (obj instanceof PathEdge) {
      return true;
    } else {
      return false;
    }
  }

  public Object lookup(Object obj) {
    return map.get(obj);
  }

  public void store(PathEdge key, Object data) {
    map.put(key, data);
  }
}
