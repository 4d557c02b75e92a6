package com.zendeno.frontend.views.cpu.callgraph.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.callgraph.CallGraphView2;

import java.awt.event.ActionEvent;

/**
 * Adds further methods to a calculated call graph.
 */
public class SecondaryAction extends ToolbarAction {
    private CallGraphView2 view;

    /**
     * Starts disabled; it is enabled from outside once a call graph exists.
     */
    public SecondaryAction(CallGraphView2 view) {
        this.view = view;
        putValue(NAME, "Add Nodes");
        putValue(SHORT_DESCRIPTION, "Add methods to the call graph");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("add_nodes_16.png"));
        putValue("largeIcon", FrontendApplication.loadIcon("add_nodes_24.png"));
        // Toolbar text is split over two lines.
        putValue(TOOLBAR_TEXT_KEY, new String[] {"Add", "Nodes"});
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        view.addNodes();
    }
}
