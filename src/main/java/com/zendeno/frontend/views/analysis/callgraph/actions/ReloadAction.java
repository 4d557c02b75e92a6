package com.zendeno.frontend.views.analysis.callgraph.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.callgraph.CallGraphView;

import java.awt.event.ActionEvent;

/**
 * Lays the call graph out again.
 */
public class ReloadAction extends ToolbarAction {
    private CallGraphView view;

    /**
     * Unlike the expand and focus actions, this one is never disabled here, so a relayout can be
     * requested at any time.
     */
    public ReloadAction(CallGraphView view) {
        this.view = view;
        putValue(NAME, "Relayout Graph");
        putValue(SHORT_DESCRIPTION, "Lay the call graph out again");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("relayout_16.png"));
        putValue("largeIcon", FrontendApplication.loadIcon("relayout_24.png"));
    }

    public void actionPerformed(ActionEvent e) {
        view.refreshLayout();
    }
}
