package com.zendeno.frontend.views.memory.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.aggregation.MemoryViewHost;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * "Mark Current Values": the memory view keeps its current values as a reference and shows the
 * difference of later values to them.
 */
public class ViewToolBar extends ToolbarAction {
    private final MemoryViewHost host;

    public ViewToolBar(MemoryViewHost host) {
        this.host = host;
        putValue(Action.NAME, "Mark Current Values");
        putValue(TOOLBAR_TEXT_KEY, new String[] {"Mark", "Current"});
        putValue(Action.SHORT_DESCRIPTION, "Mark the current values and show the difference to them");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("mark_16.png"));
        // Unlike "Remove Mark", this action has a large icon and tool bar text and is not disabled
        // at first.
        putValue(LARGE_ICON_KEY, FrontendApplication.loadIcon("mark_24.png"));
    }

    public void actionPerformed(ActionEvent e) {
        // false marks the current values; the "Remove Mark" action passes true to the same host
        // method.
        host.setActive(false);
    }
}
