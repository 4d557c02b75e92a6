/*
 * Tree action that collapses the selected node and the nodes below it, using the subtree walk in
 * TreeAction with a collapse as the per-node step.
 */
package com.zendeno.frontend.tree.actions;

import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CollapseAllAction extends TreeAction {
    private static final Icon COLLAPSE_ICON = FrontendApplication.loadIcon("collapse_16.png");

    public CollapseAllAction() {
        putValue(NAME, "Collapse All");
        putValue(SMALL_ICON, COLLAPSE_ICON);
        putValue(SHORT_DESCRIPTION, "Collapse the selected node recursively");
    }

    @Override
    public void performOnPath(TreePath selectionPath) {
        applyToSubtree(selectionPath);
    }

    @Override
    protected void applyToNode(DefaultMutableTreeNode node) {
        // The node's path from the root is wrapped in a TreePath so the tree can locate the row to
        // collapse.
        getTree().collapsePath(new TreePath(node.getPath()));
    }

}
