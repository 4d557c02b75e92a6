/*
 * Tree action that hands the text of the selected node to the panel model's showHint, so the
 * details shown are whatever the node's toString returns.
 */
package com.zendeno.frontend.tree.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.tree.view.BaseTreePanel;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class ShowNodeDetailsAction extends TreeAction {
    private static final Icon NODE_DETAILS_ICON = FrontendApplication.loadIcon("window_view_16.png");

    private BaseTreePanel view;

    public ShowNodeDetailsAction(BaseTreePanel view) {
        this.view = view;
        putValue(NAME, "Show Node Details");
        putValue(SMALL_ICON, NODE_DETAILS_ICON);
        putValue(SHORT_DESCRIPTION, "Show node details in a separate window");
    }

    @Override
    public void performOnPath(TreePath selectionPath) {
        // Works on any node type, since only toString is used and no cast is made.
        String nodeText = selectionPath.getLastPathComponent().toString();
        view.getModel().showHint(nodeText);
    }
}
