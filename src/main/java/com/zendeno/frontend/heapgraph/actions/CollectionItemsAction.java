/*
 * Toolbar action that, while holding the heap walker's lock, runs the reference view's members
 * action and then sets a newly created view as the heap walker's pending view. It passes a
 * synthetic event so the members action can be reused without a real UI event.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.references.AbstractReferenceView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class CollectionItemsAction extends ToolbarAction {

    private AbstractReferenceView graph;

    public CollectionItemsAction(AbstractReferenceView graph) {
        this.graph = graph;

        putValue(Action.NAME, "Use Items in Selected Collection");
        putValue(SMALL_ICON, FrontendApplication.SPACER_16X16);
    }

    public void actionPerformed(ActionEvent event) {
        HeapWalkerView heapWalker = graph.getHeapWalker();
        // Holding the heap walker's monitor makes the members request and the pending-view update
        // one step for any other code that synchronizes on the same object.
        synchronized (heapWalker) {
            ActionEvent fakeEvent = new ActionEvent(this, 0, null);
            graph.getMembersAction().actionPerformed(fakeEvent);
            heapWalker.setPendingView(graph.getFrontend().getView().createView());
        }
    }
}
