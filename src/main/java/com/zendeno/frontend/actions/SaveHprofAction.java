/*
 * Saves an HPROF heap dump through the session controller. A click first checks that the profiled
 * JVM supports HPROF and shows a warning if not. It then shows a save dialog, created on first use
 * and kept for later clicks. It adds the extension to the file name if it is missing, and passes
 * the file and the live-objects-only choice to dumpHeap.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.HprofSaveDialog;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.SnapshotFormat;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class SaveHprofAction extends ToolbarAction {

    private static final Icon saveHprofIcon = FrontendApplication.loadIcon("javacup_16.png");

    private SessionWindow frame;
    /**
     * This stays null until the first click that passes the support check; that click creates the
     * dialog, and later clicks reuse it.
     */
    private HprofSaveDialog hprofDialog;

    public SaveHprofAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "Save HPROF snapshot");
        putValue(Action.SMALL_ICON, saveHprofIcon);
        putValue(Action.SHORT_DESCRIPTION, "Save an HPROF snapshot (Sun JRE 1.6+)");

        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        FrontendSessionController sessionController = frame.getSessionController();

        if (!sessionController.isHprofSupported()) {
            FrontendApplication.showMessage(frame.getWindow(),
                    "An HPROF snapshot cannot be saved with the profiled JVM.\n\n" +
                            "Saving an HPROF snapshot from ZendeNo requires that the profiled JVM\n" +
                            "is a Sun JVM with a version of at least 1.6.", JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (hprofDialog == null) {
            hprofDialog = new HprofSaveDialog(frame);
        }

        hprofDialog.setVisible(true);
        // If the dialog was not confirmed, the click ends without calling dumpHeap.
        if (!hprofDialog.isConfirmed()) return;

        String snapshotFile = hprofDialog.getSnapshotFile();
        // Only the file name is lowercased before the suffix test, and a missing suffix is
        // appended. For example, with a dot extension of .hprof, dump becomes dump.hprof and
        // DUMP.HPROF is left as it is.
        if (!snapshotFile.toLowerCase().endsWith(SnapshotFormat.HPROF.getDotExtension())) {
            snapshotFile = snapshotFile + SnapshotFormat.HPROF.getDotExtension();
        }

        sessionController.dumpHeap(snapshotFile, hprofDialog.isLiveObjectsOnly());
    }

}
