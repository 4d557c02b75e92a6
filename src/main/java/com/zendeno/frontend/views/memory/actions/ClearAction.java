package com.zendeno.frontend.views.memory.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.aggregation.RecordedObjectsView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * "Show Allocation Call Tree" of the recorded objects view: the allocation call tree shows where
 * the selected class (or package) was allocated.
 */
public class ClearAction extends ToolbarAction {
    private final RecordedObjectsView view;

    public ClearAction(RecordedObjectsView view) {
        this.view = view;
        putValue(Action.NAME, "Show Allocation Call Tree");
        putValue(Action.SHORT_DESCRIPTION, "Show the allocation call tree of the selection");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("alloc_tree_16.png"));
        // Starts disabled; nothing in this class enables it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // The view does the work; the action keeps no state besides the view.
        view.selectRecorded();
    }
}
