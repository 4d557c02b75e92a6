/*
 * Tree action that expands several levels below the selected node by passing that node to the tree
 * panel's expandAndShow, which decides how deep to go.
 */
package com.zendeno.frontend.tree.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.tree.view.BaseTreePanel;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ExpandMultipleLevelsAction extends TreeAction {
    private static final Icon EXPAND_ICON = FrontendApplication.loadIcon("expand_16.png");

    private BaseTreePanel view;

    public ExpandMultipleLevelsAction(BaseTreePanel view) {
        this.view = view;

        putValue(NAME, "Expand Multiple Levels");
        putValue(SMALL_ICON, EXPAND_ICON);
        putValue(SHORT_DESCRIPTION, "Expand multiple recursive sub-levels of the selected node");
    }

    @Override
    public void performOnPath(TreePath selectionPath) {
        // The last path component is cast to DefaultMutableTreeNode, so the tree must be built
        // from such nodes.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
        view.expandAndShow(root);
    }
}
