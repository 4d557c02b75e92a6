/*
 * Lets the user pick a file and has the session controller save all collected data to it in the
 * application's own snapshot format. chooseFile is static and takes the window and a
 * SnapshotFormat as parameters. It returns either an accepted file or null, and actionPerformed
 * saves only when the result is not null.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.FileChooser;
import com.ui.widgets.MessageDialogs;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.SnapshotFormat;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;

/**
 * Saves all collected data as a ZendeNo snapshot.
 */
public class SaveSnapshotAction extends ToolbarAction {
    public static final Icon saveSmallIcon = FrontendApplication.loadIcon("save_16.png");
    public static final Icon saveLargeIcon = FrontendApplication.loadIcon("save_24.png");

    private SessionWindow frame;

    public SaveSnapshotAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "Save");
        putValue("toolbarText", new String[]{"Save", "Snapshot"});
        putValue(Action.SMALL_ICON, saveSmallIcon);
        putValue("largeIcon", saveLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Save all collected data to a file");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        File snapshotFile = chooseFile(frame, SnapshotFormat.ZENDENO);
        if (snapshotFile == null) return;
        frame.getSessionController().saveSnapshot(snapshotFile);
    }

    public static File chooseFile(SessionWindow frame, SnapshotFormat snapshotFormat) {
        JFileChooser fileChooser = new FileChooser();
        fileChooser.setFileFilter(snapshotFormat.getFileFilter());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle("Save snapshot");

        if (fileChooser.showSaveDialog(frame.getWindow()) == JFileChooser.APPROVE_OPTION) {
            File snapshotFile = fileChooser.getSelectedFile();

            String filename = snapshotFile.getName();
            // The test compares the text from the last dot, ignoring case. For example, with a dot
            // extension of .snap, report.SNAP keeps its name, while report and report.txt become
            // report.snap and report.txt.snap.
            int idx = filename.lastIndexOf(".");
            if (idx == -1 || !filename.substring(idx).equalsIgnoreCase(snapshotFormat.getDotExtension())) {
                File directory = snapshotFile.getParentFile();
                snapshotFile = new File(directory, filename + snapshotFormat.getDotExtension());
            }

            // An existing file is overwritten only when the option dialog returns 0. Any other
            // answer makes chooseFile return null, so nothing is saved.
            if (!snapshotFile.exists() || FrontendApplication.askOption(frame.getWindow(), "File already exists. Do you want to overwrite\n" + snapshotFile + "?",
                    MessageDialogs.OPTIONS, 3) == 0) {
                ApplicationContext applicationContext = ApplicationContext.getInstance();
                // Only for an accepted file is its parent directory stored as the snapshots
                // preset, and the settings are written right away.
                applicationContext.getSettings().getDirectoryPresets().setSnapshots(snapshotFile.getParent());
                applicationContext.saveSettings();

                // The wait cursor is set on the window just before the chosen file is returned for
                // saving.
                frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                return snapshotFile;
            }
        }
        return null;
    }
}
