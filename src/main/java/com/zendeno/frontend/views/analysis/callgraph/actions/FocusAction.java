package com.zendeno.frontend.views.analysis.callgraph.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.callgraph.CallGraphView;

import java.awt.event.ActionEvent;

/**
 * Scrolls the call graph so that the selected node is in the middle of the view.
 */
public class FocusAction extends ToolbarAction {
    private CallGraphView view;

    public FocusAction(CallGraphView view) {
        this.view = view;
        putValue(NAME, "Focus Selected Node");
        putValue(SHORT_DESCRIPTION, "Show the selected node in the middle of the view");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("focus_16.png"));
        putValue("largeIcon", FrontendApplication.loadIcon("focus_24.png"));
        // Starts disabled; the owner has to enable it before it can run.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // Whatever getSelectedElement returns goes to focusNode unchecked.
        view.focusNode(view.getSelectedElement());
    }
}
