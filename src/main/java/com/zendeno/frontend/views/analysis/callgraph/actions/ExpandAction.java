package com.zendeno.frontend.views.analysis.callgraph.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.callgraph.CallGraphView;
import com.zendeno.frontend.graph.layout.actions.BooleanFlagOptionAction;

/**
 * Adds the callers and the callees of the selected nodes to the call graph.
 */
public class ExpandAction extends BooleanFlagOptionAction {
    public ExpandAction(CallGraphView view) {
        // The two true flags are passed to BooleanFlagOptionAction as they stand.
        super(view, true, true);
        putValue(NAME, "Expand Selected Nodes");
        putValue(SHORT_DESCRIPTION, "Show the callers and callees of the selected nodes");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("expand_graph_16.png"));
        putValue("largeIcon", FrontendApplication.loadIcon("expand_graph_24.png"));
        // Starts disabled until its owner enables it.
        setEnabled(false);
    }
}
