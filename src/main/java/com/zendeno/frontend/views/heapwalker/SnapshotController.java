package com.zendeno.frontend.views.heapwalker;

import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.heapwalker.HistoryStep;
import com.zendeno.frontend.heapwalker.OverviewHistoryStep;
import com.zendeno.frontend.heapwalker.SnapshotHistoryPanel;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.HeapViewPanel;

import java.util.LinkedList;
import java.util.List;

/**
 * Browsing history of the heap walker. Every change of view and every new object set is a step;
 * the backward and forward actions undo and redo steps, the start action goes back to the classes
 * view of the whole heap.
 */
public class SnapshotController
{
    private HeapWalkerView heapWalker;
    private LinkedList<HistoryStep> steps = new LinkedList<HistoryStep>();
    /**
     * Number of steps that are done. Steps from this index on have been undone and can be redone.
     */
    private int position;
    /**
     * Snapshot set at the last reset; compared by identity in isValid.
     */
    private StatusMessage validSet;

    public SnapshotController(HeapWalkerView heapWalker)
    {
        this.heapWalker = heapWalker;
    }

    public List<HistoryStep> getSteps()
    {
        return steps;
    }

    public boolean isEmpty()
    {
        return steps.isEmpty();
    }

    /**
     * The saved view states of the steps belong to the snapshot that was current when the history
     * was last reset.
     */
    public boolean isValid()
    {
        // Identity comparison, so a newly taken snapshot makes the history invalid even if its
        // content is the same.
        return validSet == heapWalker.getSnapshotSet();
    }

    /**
     * Records a change of view in the current object set.
     */
    public void push(String fromView, ViewStateBase fromState, String toView)
    {
        addStep(new ViewStep(fromView, fromState, toView, heapWalker.getCurrentSet()));
    }

    /**
     * Called after a new object set has been shown. The snapshot itself is no step; for a derived
     * set the step that showed its first view becomes the selection step of the set.
     */
    public void select(StatusMessage set)
    {
        // Only a done view step right before this call is turned into a selection step. Showing
        // the snapshot set itself never attaches a selection.
        if (set != heapWalker.getSnapshotSet() && position > 0 && steps.get(position - 1) instanceof ViewStep) {
            ViewStep step = (ViewStep) steps.get(position - 1);
            step.selection = heapWalker.getSelectionState();
            step.previousSet = heapWalker.getPreviousSet();
            step.filter = set;
        }
        refresh();
    }

    /**
     * Goes to the classes view of the whole heap before an external selection is applied.
     */
    public void open()
    {
        if (!heapWalker.isCurrentSnapshot())
            showClassesView();
    }

    public void showClassesView()
    {
        HeapViewPanel viewPanel = heapWalker.getViewPanel();
        SnapshotHistoryPanel details = viewPanel.getDetailsPanel();
        OverviewHistoryStep step = new OverviewHistoryStep(this, viewPanel, viewPanel.getCurrentViewKey(),
                viewPanel.createViewState(), heapWalker.getCurrentSet(), details.captureState());
        addStep(step);
        // The step is added before redo so that redo runs as the last done step.
        step.redo();
        refresh();
    }

    public void goBack()
    {
        if (position > 0) {
            // Undoes the last done step; afterwards position counts it as undone.
            steps.get(--position).undo();
            refresh();
        }
    }

    public void goForward()
    {
        if (position < steps.size()) {
            // Redoes the first undone step and counts it as done.
            steps.get(position++).redo();
            refresh();
        }
    }

    /**
     * Drops the given step and all steps after it. The selection entries of dropped steps that are
     * done are taken from the details panel, which is left for the caller to refresh.
     */
    public void removeFrom(HistoryStep step)
    {
        int index = steps.indexOf(step);
        if (index < 0)
            return;
        SnapshotHistoryPanel details = heapWalker.getViewPanel().getDetailsPanel();
        // Removes from the end back to the given step. Only steps below position are done and hold
        // a pushed details entry that has to be popped.
        for (int i = steps.size() - 1; i >= index; i--) {
            HistoryStep removed = steps.removeLast();
            if (i < position && removed instanceof ViewStep && ((ViewStep) removed).selection != null)
                details.popEntry();
        }
        // A removed step can no longer be done, so position must not point past the remaining
        // steps.
        position = Math.min(position, index);
    }

    /**
     * Shows the view of the last step that is done, for the object set that is now current.
     */
    public void update()
    {
        String viewName = null;
        // Searches backwards from the last done step for the most recent view step. With none, the
        // classes view is shown.
        for (int i = position - 1; i >= 0 && viewName == null; i--) {
            HistoryStep step = steps.get(i);
            if (step instanceof ViewStep)
                viewName = ((ViewStep) step).toView;
        }
        HeapViewPanel viewPanel = heapWalker.getViewPanel();
        if (viewName == null || viewName.equals(HeapViewPanel.HOME_VIEW))
            heapWalker.showClassList(null);
        else
            viewPanel.showView(viewName, true, true, null);
        heapWalker.updateStatus();
        refresh();
    }

    /**
     * Updates the backward, forward and start actions.
     */
    public void refresh()
    {
        // The save action follows "can go back" (a step is done) and the load action follows "can
        // go forward" (a step is undone).
        heapWalker.getSaveAction().setEnabled(position > 0);
        heapWalker.getLoadAction().setEnabled(position < steps.size());
    }

    /**
     * A snapshot that is read from a file cannot take another heap snapshot.
     */
    public void setSnapshotMode(boolean snapshotMode)
    {
        heapWalker.getSnapshotAction().setEnabled(!snapshotMode);
    }

    public void reset()
    {
        steps.clear();
        position = 0;
        validSet = heapWalker.getSnapshotSet();
        refresh();
    }

    private void addStep(HistoryStep step)
    {
        // a new step discards the steps that have been undone
        while (steps.size() > position)
            steps.removeLast();
        steps.add(step);
        position = steps.size();
        refresh();
    }

    private void showView(String viewName, ViewStateBase state)
    {
        if (viewName.equals(HeapViewPanel.HOME_VIEW))
            heapWalker.showClassList(state);
        else
            heapWalker.getViewPanel().showView(viewName, true, false, state);
    }

    /**
     * A change of view. When it showed the first view of a new object set, it also carries the
     * selection of that set.
     */
    private class ViewStep extends HistoryStep
    {
        private String fromView;
        private ViewStateBase fromState;
        private String toView;
        private ViewStateBase toState;
        private StatusMessage filter;
        private StatusMessage previousSet;
        private CallFilter selection;

        private ViewStep(String fromView, ViewStateBase fromState, String toView, StatusMessage filter)
        {
            super(SnapshotController.this, heapWalker.getViewPanel());
            this.fromView = fromView;
            this.fromState = fromState;
            this.toView = toView;
            this.filter = filter;
        }

        @Override
        public void undo()
        {
            super.undo();
            // Captures the current view state before leaving, so redo comes back to it.
            toState = getViewPanel().createViewState();
            if (selection != null) {
                SnapshotHistoryPanel details = getViewPanel().getDetailsPanel();
                details.popEntry();
                details.refresh();
                // The current set is restored before the old view is shown, so that view displays
                // the previous set.
                heapWalker.setCurrentSet(previousSet);
                heapWalker.updateStatus();
            }
            showView(fromView, fromState);
        }

        @Override
        public void redo()
        {
            super.redo();
            // Captures the state of the view being left, so a later undo restores it.
            fromState = getViewPanel().createViewState();
            if (selection != null) {
                // Sets the current set and pushes the details entry before showing the view, so
                // the view displays the selected set.
                heapWalker.setCurrentSet(filter);
                getViewPanel().getDetailsPanel().pushEntry(selection);
                heapWalker.updateStatus();
            }
            showView(toView, toState);
        }

        @Override
        public String getLabel()
        {
            return toView;
        }

        @Override
        public StatusMessage getFilter()
        {
            return filter;
        }
    }
}
