package com.zendeno.frontend.ui.view.treemap.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree.AbstractCallTreeView;

import java.awt.event.ActionEvent;

/**
 * Leaves the tree map and shows the node that the tree map shows in the call tree.
 */
public class ActionHandler extends ToolbarAction {
    private AbstractCallTreeView view;

    public ActionHandler(AbstractCallTreeView view) {
        this.view = view;
        putValue(NAME, "Show In Call Tree");
        // The icon is loaded once, when the action is built.
        putValue(SMALL_ICON, FrontendApplication.loadIcon("calltree_16.png"));
        putValue(SHORT_DESCRIPTION, "Show the displayed node in the call tree");
    }

    public void actionPerformed(ActionEvent e) {
        // The constructor does not check the view, so a null view fails only here.
        view.showCallers();
    }
}
