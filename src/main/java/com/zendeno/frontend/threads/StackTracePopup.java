package com.zendeno.frontend.threads;

import com.zendeno.frontend.SessionWindow;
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

    /** Shows the graph's view (the locking history graph) in the main panel. */
    @Override protected void onHide() {
        // The cast requires the dockable's window to be a SessionWindow; any other window type
        // throws ClassCastException when the popup hides.
        // After a link in the thread history tool tip, the locking history graph is shown.
        DockableView<SessionWindow> dockable = getGraph().getOwnerView();
        SessionWindow chartModel = dockable.getModel();
        chartModel.getMainPanel().showView(dockable);
    }

}
