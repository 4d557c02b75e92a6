package com.zendeno.frontend.views.common.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.aggregation.AggregationContext;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.views.HeapWalkerView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Shows the selection of a view (classes, allocations, a monitor object) in the heap walker. The
 * view tells what is selected through its AggregationContext; the heap walker takes a snapshot if
 * needed and selects the objects.
 */
public class SelectionAction extends ToolbarAction {
    private final DockableView<SessionWindow> view;

    /**
     * @param view a view that implements AggregationContext
     */
    public SelectionAction(DockableView<SessionWindow> view) {
        this.view = view;
        putValue(Action.NAME, "Show Selection In Heap Walker");
        putValue(TOOLBAR_TEXT_KEY, new String[] {"Show In", "Heap Walker"});
        putValue(Action.SHORT_DESCRIPTION, "Show the selected objects in the heap walker");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("show_in_heapwalker_16.png"));
        putValue(LARGE_ICON_KEY, FrontendApplication.loadIcon("show_in_heapwalker_24.png"));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        HeapWalkerView section = (HeapWalkerView) view.getModel().getMainPanel().getService(HeapWalkerView.class);
        // Without a heap walker service in the main panel, nothing happens.
        if (section == null) {
            return;
        }
        // Refreshes first, so the selection is made in a current snapshot.
        section.refreshHeap();
        // Throws ClassCastException if the view does not implement AggregationContext.
        section.getHeapWalker().selectFromContext((AggregationContext) view);
    }
}
