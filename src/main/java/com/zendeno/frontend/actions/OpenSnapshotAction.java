package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Opens a snapshot in the active frame, which may be a different window than the one owning this
 * action.
 */
public class OpenSnapshotAction extends ToolbarAction {
    public static final Icon openIcon = FrontendApplication.loadIcon("open_16.png");

    private SessionWindow frame;

    public OpenSnapshotAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "Open Snapshot");
        putValue(Action.SMALL_ICON, openIcon);
        putValue(Action.SHORT_DESCRIPTION, "Open a previously saved ZendeNo or HPROF binary snapshot file");
    }

    public void actionPerformed(ActionEvent e) {
        SessionWindow mainFrame = frame.getActiveFrame();
        // No active frame means there is nowhere to open a snapshot, so nothing happens.
        if (mainFrame == null) return;
        // The current session is closed only once a file is chosen: openSnapshot asks whether to
        // use this window or a new one.
        mainFrame.openSnapshotDialog();
    }
}
