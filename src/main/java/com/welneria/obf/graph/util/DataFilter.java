package com.welneria.obf.graph.util;

import com.welneria.obf.graph.base.CostFunction;

/**
 * Value per element that decides about elements: a cost for each one, or whether it is accepted.
 */
public interface DataFilter extends CostFunction {

  /**
   * Double reads go through getCost, so an override of getCost changes both.
   */
  public default double getDouble(Object element) {
    return getCost(element);
  }

  /** Returns the cost of the element; by default the element's value as a number. */
  public default double getCost(Object element) {
    Object v = get(element);
    // A null value costs 0. Any other value that is not a Number throws ClassCastException.
    return v == null ? 0 : ((Number) v).doubleValue();
  }
}
