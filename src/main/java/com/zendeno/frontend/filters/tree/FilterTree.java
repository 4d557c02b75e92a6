/*
 * Tree for the read-only filter view, with an empty hidden root and a FilterTreeCellRenderer;
 * quick-search sorting is descending on the alternate platform and at level 1 on other platforms.
 */
package com.zendeno.frontend.filters.tree;

import com.ui.platform.Platform;
import com.A.A.B.quicksearch.QuickSearchTree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class FilterTree extends QuickSearchTree
{
  public FilterTree()
  {
    super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    if (Platform.isAlternatePlatform())
      setSortAscending(false);
    else
      setSortLevel(1);
    setRootVisible(false);
    setCellRenderer(new FilterTreeCellRenderer());
  }
}
