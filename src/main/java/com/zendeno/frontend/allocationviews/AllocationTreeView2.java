/*
 * Call tree handler that supplies an AllocationLayoutBuilder as its layout builder in place of the
 * inherited one.
 */
package com.zendeno.frontend.allocationviews;

import com.zendeno.frontend.ui.core.panel.TreePanel;
import com.zendeno.frontend.calltree.CallTreeHandler;

import javax.swing.JTree;

public class AllocationTreeView2 extends CallTreeHandler
{
  public AllocationTreeView2(AbstractTreeView view, JTree tree)
  {
    super(view, tree);
  }
  
  @Override
  protected TreePanel createLayoutBuilder()
  {
    return new AllocationLayoutBuilder(this);
  }
}
