/*
 * Maps Node2 keys to arbitrary data through a HashMap and accepts only Node2 instances; a repeated
 * store overwrites the previous entry, and unknown keys look up as null.
 */
package com.welneria.layout.router.organic;

import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.util.DataFilter;

import java.util.HashMap;

class NodeKeyMap implements DataFilter {
  private HashMap map;

  public NodeKeyMap() {
    this.map = new HashMap();
  }

  /**
   * Return true if the object is a Node2.
   */
  public boolean accepts(Object obj) {
    if (obj instanceof Node2) {
      return true;
    } else {
      return false;
    }
  }

  public Object lookup(Object obj) {
    return map.get(obj);
  }

  public void store(Node2 key, Object data) {
    map.put(key, data);
  }
}
