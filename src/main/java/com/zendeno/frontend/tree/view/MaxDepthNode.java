package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.sortedtable.SortHeaderRenderer;

public class MaxDepthNode extends SortHeaderRenderer {
  private SortSource source;

  /**
   * The header renderer wraps the source's renderer, and the sort state is queried on every call
   * instead of being cached.
   */
  public MaxDepthNode(SortSource source) {
    super(source.getRenderer());
    this.source = source;
  }

  @Override
  protected int getSortColumn() {
    return source.getSortState().getSortColumn();
  }

  @Override
  protected boolean isAscending() {
    return source.getSortState().isAscending();
  }
}
