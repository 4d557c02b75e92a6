/*
 * History entry for the heap walker's overview. Undo returns the view panel to the view, origin
 * state and object set filter this step was created with, and restores the details panel from the
 * stored StepSnapshot. Before switching, undo captures the view currently shown into saved, either
 * the first time or whenever the inherited state reports itself invalid. Redo switches back to the
 * whole snapshot set, trims the details panel and shows the class list with that saved state.
 * getFilter always returns null, so CallFilter.selectThisStep never matches this step by filter.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.SnapshotController;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.frontend.memory.views.HeapViewPanel;

public class OverviewHistoryStep extends HistoryStep
{
    private String viewName;
    private ViewStateBase origin;
    private ViewStateBase saved;
    private StatusMessage filter;
    private StepSnapshot snapshot;

    public OverviewHistoryStep(SnapshotController stepHistory, HeapViewPanel owner,
                               String viewName, ViewStateBase origin, StatusMessage filter, StepSnapshot snapshot)
    {
        super(stepHistory, owner);
        this.viewName = viewName;
        this.origin = origin;
        this.filter = filter;
        this.snapshot = snapshot;
    }

    @Override
    public void undo()
    {
        super.undo();
        HeapViewPanel viewPanel = getViewPanel();
        if (saved == null || !getState().isValid())
        {
            saved = viewPanel.createViewState();
        }
        HeapWalkerView owner = viewPanel.getHeapWalkerView();
        owner.setCurrentSet(filter);
        viewPanel.showView(viewName, true, false, origin);
        owner.getClassesAction().setEnabled(true);
        viewPanel.getDetailsPanel().restoreState(snapshot);
    }

    @Override
    public void redo()
    {
        super.redo();
        HeapViewPanel viewPanel = getViewPanel();
        HeapWalkerView owner = viewPanel.getHeapWalkerView();
        owner.setCurrentSet(owner.getSnapshotSet());
        viewPanel.getDetailsPanel().trimToFirstEntry();
        owner.showClassList(saved);
    }

    @Override
    public String getLabel()
    {
        return "Heap Walker Overview";
    }

    @Override
    public StatusMessage getFilter()
    {
        return null;
    }

}
