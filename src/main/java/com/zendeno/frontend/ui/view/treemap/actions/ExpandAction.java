package com.zendeno.frontend.ui.view.treemap.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallTreeHandler;

import java.awt.event.ActionEvent;

/**
 * Tree map action of a call tree view: zoom into the selected node of the tree map.
 */
public class ExpandAction extends ToolbarAction {
    private AbstractCallTreeView view;

    public ExpandAction(AbstractCallTreeView view) {
        this.view = view;
        putValue(NAME, "Zoom In");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("zoom_in_16.png"));
        putValue(SHORT_DESCRIPTION, "Zoom into the selected node of the tree map");
    }

    public void actionPerformed(ActionEvent e) {
        CallTreeHandler handler = view.getSelectedTreeModel();
        // getSelectedNode is read twice and must return the same node both times. Nothing selected
        // means no zoom.
        if (handler != null && handler.getSelectedNode() != null) {
            handler.zoom(handler.getSelectedNode());
        }
    }
}
