package com.zendeno.frontend.threads;

import com.zendeno.frontend.ZendeNoFrontend;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.lockgraph.HistoryLinkPopup;
import com.zendeno.frontend.lockgraph.LockingHistoryGraph;

/**
 * Handles the locking history popup for thread states.
 */
public class StackTracePopup extends HistoryLinkPopup {

    public StackTracePopup(LockingHistoryGraph lockGraph) {
        super(lockGraph);
    }

    @Override public void initContent() {
    }

    /** Remove the graph's dockable view from the main panel. */
    @Override protected void onHide() {
        // The cast requires the dockable's window to be a ZendeNoFrontend; any other window type
        // throws ClassCastException when the popup hides.
        DockableView dockable = getGraph().getGraphModel();
        ZendeNoFrontend chartModel = (ZendeNoFrontend) dockable.getWindow();
        chartModel.getMainPanel().remove(dockable);
    }

}
