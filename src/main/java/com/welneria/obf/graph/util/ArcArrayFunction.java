package com.welneria.obf.graph.util;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.NodeIntMap;

/**
 * Data providers made from arrays and constants.
 */
public class ArcArrayFunction {

  private ArcArrayFunction() {
  }

  /** Returns the edge stored at each node's index, as a node map. */
  public static NodeIntMap wrap(Edge[] edges) {
    return new ArrayNodeMaps.IndexMap(edges);
  }

  /** Returns a provider that gives the value for every element. */
  public static CostFunction constant(final Object value) {
    // The provider ignores the element and always returns the same value object, null included,
    // with no copy made.
    return new CostFunction() {
      public Object get(Object element) {
        return value;
      }
    };
  }

  /**
   * Same as constant(value).
   */
  public static CostFunction createConstant(Object value) {
    return constant(value);
  }
}
