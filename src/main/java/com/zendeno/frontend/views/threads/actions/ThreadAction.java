package com.zendeno.frontend.views.threads.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.threads.ThreadDumpsView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Takes a thread dump of the profiled VM. The thread dumps view owns it; the thread history view
 * shows the same action in its menu and tool bar.
 */
public class ThreadAction extends ToolbarAction {
    private final ThreadDumpsView view;

    public ThreadAction(ThreadDumpsView view) {
        this.view = view;
        putValue(Action.NAME, "Take Thread Dump");
        putValue(TOOLBAR_TEXT_KEY, new String[] {"Thread", "Dump"});
        putValue(Action.SHORT_DESCRIPTION, "Take a thread dump");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("thread_dump_16.png"));
        putValue(LARGE_ICON_KEY, FrontendApplication.loadIcon("thread_dump_24.png"));
        // Enabled when the dumps view is shown in a live session.
        setEnabled(false);
    }

    /**
     * Lets the thread history view reach the dumps view that owns this action.
     */
    public ThreadDumpsView getView() {
        return view;
    }

    public void actionPerformed(ActionEvent e) {
        // Both views share this one instance, so it keeps no state besides the owning view.
        view.requestDumps(true);
    }
}
