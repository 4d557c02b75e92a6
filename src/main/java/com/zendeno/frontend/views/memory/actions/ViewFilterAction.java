package com.zendeno.frontend.views.memory.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.aggregation.MemoryViewHost;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * "Remove Mark": the memory view forgets the marked values and shows its values alone again.
 */
public class ViewFilterAction extends ToolbarAction {
    private final MemoryViewHost host;

    public ViewFilterAction(MemoryViewHost host) {
        this.host = host;
        putValue(Action.NAME, "Remove Mark");
        putValue(Action.SHORT_DESCRIPTION, "Remove the marked values and the difference to them");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("unmark_16.png"));
        // Enabled while values are marked.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // true removes the mark; the "Mark Current Values" action passes false to the same host
        // method.
        host.setActive(true);
    }
}
