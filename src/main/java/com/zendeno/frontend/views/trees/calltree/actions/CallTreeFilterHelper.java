package com.zendeno.frontend.views.trees.calltree.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.ui.view.tree.actions.FilterHelper;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Hides the selected node of a call tree, together with all other nodes of the same method.
 */
public class CallTreeFilterHelper extends FilterHelper {
  private AbstractCallTreeView view;

  public CallTreeFilterHelper(AbstractCallTreeView view) {
    this.view = view;
    putValue(NAME, "Hide Selected");
    putValue(SMALL_ICON, FrontendApplication.loadIcon("hide_16.png"));
    putValue(SHORT_DESCRIPTION, "Hide the selected node and all nodes of the same method");
  }

  @Override
  protected JTree getTree() {
    // The tree is fetched through the view on each call instead of being kept in a field.
    return view.getTreeContainer().getTree();
  }

  @Override
  protected void applyTo(TreePath path) {
    // This goes through the view, which hides every node of the same method and not only the node
    // at this path.
    view.hideNode(path);
  }
}
