package com.zendeno.frontend.window.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Reopens one of the snapshots saved or opened last.
 */
public class OpenRecentAction extends ToolbarAction {
    private static final String TITLE = "Open Recent Snapshot";

    public OpenRecentAction() {
        putValue(NAME, TITLE + " ...");
        putValue(SMALL_ICON, FrontendApplication.SPACER_16X16);
        putValue(SHORT_DESCRIPTION, "Reopen a snapshot that was saved or opened recently");
    }

    public void actionPerformed(ActionEvent e) {
        FrontendApplication app = FrontendApplication.getInstance();
        List<File> snapshots = app.getRecentSnapshots();
        // With no snapshots, an empty chooser would be useless, so the user gets a message
        // instead.
        if (snapshots.isEmpty()) {
            FrontendApplication.showMessage(FrontendApplication.getActiveWindow(), "No snapshots have been opened or saved yet.", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The first snapshot is preselected. The options are the File objects themselves, so the
        // cast holds. On cancel the result is null.
        File snapshot = (File)JOptionPane.showInputDialog(FrontendApplication.getActiveWindow(), "Choose a snapshot:", TITLE,
            JOptionPane.PLAIN_MESSAGE, null, snapshots.toArray(), snapshots.get(0));
        // The session window is looked up after the dialog closes. If none is active then, the
        // choice is silently dropped.
        SessionWindow window = app.getActiveSessionWindow();
        if (snapshot != null && window != null) {
            window.openSnapshot(snapshot);
        }
    }
}
