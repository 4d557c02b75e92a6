package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.sortedtable.SortHeaderRenderer;

/**
 * Header renderer of a tree table that marks the column the tree is sorted by; the sort state is
 * read from the table's view on every call.
 */
public class MaxDepthNode extends SortHeaderRenderer {
  private final TreeViewTable source;

  public MaxDepthNode(TreeViewTable source) {
    super(source.getTable());
    this.source = source;
  }

  @Override
  protected int getSortColumn() {
    return source.getView().getSortColumn();
  }

  @Override
  protected boolean isAscending() {
    return !source.getView().isSortDescending();
  }
}
