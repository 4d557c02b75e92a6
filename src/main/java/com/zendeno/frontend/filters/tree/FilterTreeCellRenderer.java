/*
 * Draws nodes of the filter tree: after the base renderer sets the text and defaults, a
 * FilterTreeNode gets its mode's icon, or the package icon when it has no mode, and any other node
 * keeps the base icon.
 */
package com.zendeno.frontend.filters.tree;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.filters.FilterMode;
import com.A.A.B.quicksearch.TreeCellRendererBase;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

public class FilterTreeCellRenderer extends TreeCellRendererBase
{
  private static final Icon PACKAGE_ICON = FrontendApplication.loadIcon("package_normal_16.png");

  public FilterTreeCellRenderer()
  {
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                boolean expanded, boolean leaf, int row,
                                                boolean hasFocus)
  {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if (value instanceof FilterTreeNode)
    {
      FilterTreeNode node = (FilterTreeNode)value;
      FilterMode filterType = node.getFilterType();
      Icon icon;
      if (filterType != null)
      {
        icon = filterType.getFilterIcon();
        if (node.isLeaf())
          ;
      }
      else
        icon = PACKAGE_ICON;
      setIcon(icon);
    }
    return this;
  }
}
