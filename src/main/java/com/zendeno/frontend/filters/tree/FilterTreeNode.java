/*
 * Tree node that pairs a label with a FilterMode; a null mode marks a package segment with no
 * filter of its own, and setFilterType lets a later filter ending at the same node assign a mode.
 */
package com.zendeno.frontend.filters.tree;

import com.zendeno.frontend.filters.FilterMode;

import javax.swing.tree.DefaultMutableTreeNode;

public class FilterTreeNode extends DefaultMutableTreeNode
{
  private FilterMode filterType;

  public FilterTreeNode(Object userObject, FilterMode filterType)
  {
    super(userObject);
    this.filterType = filterType;
  }

  public FilterMode getFilterType()
  {
    return filterType;
  }

  public void setFilterType(FilterMode filterType)
  {
    this.filterType = filterType;
  }
}
