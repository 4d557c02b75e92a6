/*
 * Tree cell renderer that lets the base renderer set up the cell, then replaces the icon by node
 * type: HotSpotTreeNode rows get the container icon and CountedTreeNode rows the single-annotation
 * icon, while other nodes keep the icon the base class gave them.
 */
package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.calltree.CountedTreeNode;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.hotspot.HotSpotTreeNode;
import com.A.A.B.quicksearch.TreeCellRendererBase;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

public abstract class AnnotationTreeCellRenderer extends TreeCellRendererBase {

  public static final Icon ANNOTATION_CONTAINER_ICON = FrontendApplication.loadIcon("annotation_container_16.png");
  public static final Icon ANNOTATION_ICON = FrontendApplication.loadIcon("annotation_16.png");

  /** {@inheritDoc} */
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    // HotSpotTreeNode is tested first, so a node of both types gets the container icon.
    if (value instanceof HotSpotTreeNode) {
      setIcon(ANNOTATION_CONTAINER_ICON);
    } else if (value instanceof CountedTreeNode) {
      setIcon(ANNOTATION_ICON);
    }
    return this;
  }

}
