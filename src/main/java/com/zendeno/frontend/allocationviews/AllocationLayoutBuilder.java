package com.zendeno.frontend.allocationviews;

import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.ui.core.panel.TreePanel;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree map cells of an allocation tree: sized by the allocated size of the calls.
 */
public class AllocationLayoutBuilder extends TreePanel {
  public AllocationLayoutBuilder(AllocationTreeView2 handler) {
    super(handler);
  }

  @Override
  public long getValue(DefaultMutableTreeNode node) {
    // The cell size comes from getTime of a call node; nodes of any other type count as 0.
    return node instanceof CallNode ? ((CallNode)node).getTime() : 0;
  }

  @Override
  public String getLabel(DefaultMutableTreeNode node) {
    // Other nodes fall back to their toString text.
    return node instanceof CallNode ? ((CallNode)node).getPlainText() : String.valueOf(node);
  }
}
