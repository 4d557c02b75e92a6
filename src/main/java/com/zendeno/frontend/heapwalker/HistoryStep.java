package com.zendeno.frontend.heapwalker;

import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.views.heapwalker.SnapshotController;

/**
 * One step of the heap walker browsing history. Going backward undoes the step, going forward
 * redoes it.
 */
public abstract class HistoryStep
{
    private SnapshotController stepHistory;
    private HeapViewPanel viewPanel;

    public HistoryStep(SnapshotController stepHistory, HeapViewPanel viewPanel)
    {
        this.stepHistory = stepHistory;
        this.viewPanel = viewPanel;
    }

    /**
     * The default does nothing, so undoing such a step changes nothing.
     */
    public void undo()
    {
    }

    /**
     * The default does nothing, so redoing such a step changes nothing.
     */
    public void redo()
    {
    }

    public abstract String getLabel();

    /**
     * The object set that is current after this step.
     */
    public abstract StatusMessage getFilter();

    public HeapViewPanel getViewPanel()
    {
        return viewPanel;
    }

    public SnapshotController getState()
    {
        return stepHistory;
    }

    @Override
    public String toString()
    {
        // The label doubles as the text of the step wherever it is shown through toString.
        return getLabel();
    }
}
