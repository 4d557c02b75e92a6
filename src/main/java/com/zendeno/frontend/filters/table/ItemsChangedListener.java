package com.zendeno.frontend.filters.table;

/**
 * Told by a filter row when its filter has changed.
 */
public interface ItemsChangedListener
{
  /**
   * This carries no detail of what changed.
   */
  void onItemsChanged();
}
