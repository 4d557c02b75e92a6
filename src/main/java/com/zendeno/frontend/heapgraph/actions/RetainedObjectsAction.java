/*
 * Toolbar action that, while holding the heap walker's lock, fires the view's instances action
 * with a synthetic event. It then sets a newly created view as the heap walker's pending view.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.references.AbstractReferenceView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class RetainedObjectsAction extends ToolbarAction {

    private AbstractReferenceView graph;

    public RetainedObjectsAction(AbstractReferenceView graph) {
        this.graph = graph;

        putValue(Action.NAME, "Use Retained Items");
        putValue(SMALL_ICON, FrontendApplication.SPACER_16X16);
    }

    public void actionPerformed(ActionEvent event) {
        // The lock keeps the instances request and the pending-view update together as one step
        // for other code that synchronizes on the heap walker.
        synchronized (graph.getHeapWalker()) {
            ActionEvent fakeEvent = new ActionEvent(this, 0, null);
            graph.getInstancesAction().actionPerformed(fakeEvent);
            graph.getHeapWalker().setPendingView(graph.getFrontend().getView().createView());
        }
    }
}
