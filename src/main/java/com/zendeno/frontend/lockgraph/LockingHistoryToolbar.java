/*
 * Builds the locking history graph's toolbar menu by placing the graph's mark and remove-mark
 * actions and a separator before the items added by the inherited toolbar.
 */
package com.zendeno.frontend.lockgraph;

import com.app.ui.menu.MenuBuilder;

public class LockingHistoryToolbar extends MonitorToolbar {

    public LockingHistoryToolbar(MonitorGraphView owner) {
        super(owner);
    }
    
    @Override
    protected void buildMenu(MenuBuilder builder) {
        // The owner must be a LockingHistoryGraph, or this cast fails.
        LockingHistoryGraph graph = (LockingHistoryGraph)owner;
        builder.createItemLast(graph.getNavigationAction(), MenuBuilder.PRIORITY_MEDIUM);
        builder.createItemLast(graph.getInterestAction(), MenuBuilder.PRIORITY_MEDIUM);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        super.buildMenu(builder);
    }

}
