package com.zendeno.frontend.views.trees.calltree.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.ui.view.tree.actions.FilterHelper;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Expands the selected node of a call tree together with all nodes below it.
 */
public class ColumnsHelper extends FilterHelper {
  private AbstractCallTreeView view;

  public ColumnsHelper(AbstractCallTreeView view) {
    this.view = view;
    putValue(NAME, "Expand Fully");
    putValue(SMALL_ICON, FrontendApplication.loadIcon("expand_16.png"));
    putValue(SHORT_DESCRIPTION, "Expand the selected node and all nodes below it");
  }

  @Override
  protected JTree getTree() {
    return view.getTreeContainer().getTree();
  }

  @Override
  protected void applyTo(TreePath path) {
    // The cast requires every node of this tree to be a DefaultMutableTreeNode; any other node
    // type throws ClassCastException. The Integer.MAX_VALUE argument lets the expansion reach all
    // levels below the node.
    view.expandRecursively((DefaultMutableTreeNode) path.getLastPathComponent(), Integer.MAX_VALUE, 0, 0);
  }
}
