package com.zendeno.frontend.ui.view.treemap.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallTreeHandler;

import java.awt.event.ActionEvent;

/**
 * Tree map action of a call tree view: show the whole tree map.
 */
public class HotSpotAction extends ToolbarAction {
    private AbstractCallTreeView view;

    public HotSpotAction(AbstractCallTreeView view) {
        this.view = view;
        putValue(NAME, "Reset Zoom");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("zoom_reset_16.png"));
        putValue(SHORT_DESCRIPTION, "Show the whole tree map");
    }

    public void actionPerformed(ActionEvent e) {
        CallTreeHandler handler = view.getSelectedTreeModel();
        // Does nothing when the view has no selected tree model. The handler's clearSelection does
        // the reset.
        if (handler != null && true) {
            handler.clearSelection();
        }
    }
}
