/*
 * ShowInstancesAction variant that passes its enabled state on to the frontend's use enablement
 * and clears the reference view before it runs.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.zendeno.frontend.view.actions.ShowInstancesAction;
import com.zendeno.frontend.references.AbstractReferenceView;

import java.awt.event.ActionEvent;

public class SelectedObjectsAction extends ShowInstancesAction {

    private AbstractReferenceView graph;

    public SelectedObjectsAction(AbstractReferenceView graph) {
        super(graph.getFrontend());
        this.graph = graph;
    }

    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
        // Every call is forwarded, whatever the value, after the superclass has updated its own
        // state.
        graph.getFrontend().updateUseEnabled(newValue);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The cleanup runs before the inherited behaviour, so that behaviour starts from a cleared
        // view.
        graph.cleanup();

        super.actionPerformed(event);
    }

}
