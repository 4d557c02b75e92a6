package com.zendeno.frontend.views.memory.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.aggregation.RecordedObjectsView;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * "Show Allocation Hot Spots" of the recorded objects view: the allocation hot spots show the
 * methods that allocated the selected class (or package).
 */
public class SnapshotAction extends ToolbarAction {
    private final RecordedObjectsView view;

    public SnapshotAction(RecordedObjectsView view) {
        this.view = view;
        putValue(Action.NAME, "Show Allocation Hot Spots");
        putValue(Action.SHORT_DESCRIPTION, "Show the allocation hot spots of the selection");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("alloc_hotspots_16.png"));
        // Starts disabled; nothing in this class enables it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // The view does the work; the action keeps no state besides the view.
        view.selectAll();
    }
}
