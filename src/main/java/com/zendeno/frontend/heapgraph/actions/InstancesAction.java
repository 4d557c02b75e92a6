/*
 * Controller action that sends a retained-items request through the frontend. The request carries
 * the selected object ids and the heap walker's current set id. Callers must set the ids, and the
 * field names, before the action runs.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.zendeno.core.comm.message.IdCollectionMessage;
import com.zendeno.frontend.view.descriptions.RetainedItemsDetail;
import com.zendeno.frontend.view.actions.ControllerAction;
import com.zendeno.frontend.references.AbstractReferenceView;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;

public class InstancesAction extends ControllerAction {

    private Collection<Long> selectedObjects;
    private String        [] fieldNames;
    private AbstractReferenceView graph;

    public InstancesAction(AbstractReferenceView graph) {
        super(graph.getFrontend());
        this.graph = graph;
    }

    /**
     * Wraps one id in an immutable one-element list, replacing any earlier selection.
     */
    public void setSelectedObject(Long id) {
        setSelectedObjects(Collections.singletonList(id));
    }

    public void setSelectedObjects(Collection<Long> selectedIds) {
        this.selectedObjects = selectedIds;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A null or empty selection makes the action do nothing, so neither the superclass step
        // nor the request runs.
        if (selectedObjects == null || selectedObjects.size() == 0) {
            return;
        }
        super.actionPerformed(event);

        IdCollectionMessage request = new IdCollectionMessage(graph.getHeapWalker().getCurrentSet().getSetId(), selectedObjects);
        // fieldNames is still null if setFieldNames was never called, and it is passed on as it
        // is.
        RetainedItemsDetail detail = new RetainedItemsDetail(fieldNames, graph.getHeapWalker());
        graph.getFrontend().useResult(request, detail);
    }
}
