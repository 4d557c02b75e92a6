package com.welneria.obf.A.D;

import com.welneria.obf.A.A.M;
import com.welneria.obf.graph.base.HashDataMap;

import java.util.Map;

/**
 * Node and edge maps made from java.util maps.
 */
public class Z {

  private Z() {
  }

  /** Returns a node and edge map that stores its values in the given map. */
  public static M createDataMap(Map map) {
    // Values go into the given map, so whoever holds that map sees every value stored.
    return new HashDataMap(map);
  }
}
