package com.welneria.obf.graph.util;

/**
 * Filter that accepts the elements it deems visible.
 */
public interface ElementFilter extends DataFilter {

  public boolean isVisible(Object element);

  /**
   * Acceptance is visibility, so implementors supply only isVisible.
   */
  public default boolean accept(Object element) {
    return isVisible(element);
  }
}
