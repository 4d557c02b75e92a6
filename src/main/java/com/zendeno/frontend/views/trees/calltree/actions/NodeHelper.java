package com.zendeno.frontend.views.trees.calltree.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.ui.view.tree.actions.FilterHelper;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Collapses the selected node of a call tree.
 */
public class NodeHelper extends FilterHelper {
  private AbstractCallTreeView view;

  public NodeHelper(AbstractCallTreeView view) {
    this.view = view;
    putValue(NAME, "Collapse");
    putValue(SMALL_ICON, FrontendApplication.loadIcon("collapse_16.png"));
    putValue(SHORT_DESCRIPTION, "Collapse the selected node");
  }

  @Override
  protected JTree getTree() {
    return view.getTreeContainer().getTree();
  }

  @Override
  protected void applyTo(TreePath path) {
    // Unlike the other helpers, this acts on the JTree directly rather than through the view.
    getTree().collapsePath(path);
  }
}
