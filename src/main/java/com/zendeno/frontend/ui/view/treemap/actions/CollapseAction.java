package com.zendeno.frontend.ui.view.treemap.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallTreeHandler;

import java.awt.event.ActionEvent;

/**
 * Tree map action of a call tree view: zoom out to the parent of the shown node.
 */
public class CollapseAction extends ToolbarAction {
    private AbstractCallTreeView view;

    public CollapseAction(AbstractCallTreeView view) {
        this.view = view;
        putValue(NAME, "Zoom Out");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("zoom_out_16.png"));
        putValue(SHORT_DESCRIPTION, "Zoom out to the parent of the shown node");
    }

    public void actionPerformed(ActionEvent e) {
        // Does nothing when the view has no selected tree model.
        CallTreeHandler handler = view.getSelectedTreeModel();
        if (handler != null && true) {
            handler.zoomOut();
        }
    }
}
