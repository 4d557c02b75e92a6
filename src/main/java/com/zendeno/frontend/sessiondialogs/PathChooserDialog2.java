/*
 * Extends the shared file-list panel with three things: a last-used directory shared by every
 * instance, a confirmation before clipboard parsing, and a directory chooser for the base of
 * relative paths. The static lastDirectory is seeded lazily with the canonical working directory.
 * After that it follows each file reported through onFileChanged.
 */
package com.zendeno.frontend.sessiondialogs;

import com.ui.widgets.FileChooser;
import com.ui.widgets.FileListPanel;
import com.ui.widgets.YesNo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.WarningType;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class PathChooserDialog2 extends FileListPanel {
    /**
     * Static, so the remembered directory carries across all panels; null until it is seeded or a
     * file change is reported.
     */
    private static File lastDirectory = null;

    protected PathChooserDialog2(JDialog ownerDialog) {
        super(ownerDialog);
    }

    protected PathChooserDialog2(JDialog ownerDialog, List<String> fileNames) {
        super(ownerDialog, fileNames);
    }

    @Override
    protected File getInitialDirectory() {
        // Seeding happens only when file access is allowed; otherwise null is returned. If
        // canonicalizing throws, the field stays null and the next call tries again.
        if (lastDirectory == null && FrontendApplication.isFileAccessAllowed()) {
            try {
                lastDirectory = new File(".").getCanonicalFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lastDirectory;
    }

    @Override
    protected void onFileChanged(File file) {
        lastDirectory = file;
    }


    @Override
    protected boolean pasteFromClipboard() {
        boolean result = false;
        // The clipboard is parsed only after a yes answer; PARSE_PATH_WARNING is passed as the
        // prompt's suppress key.
        if (FrontendApplication.askChoiceWithSuppressKey(getOwnerComponent(), "Do you want to try to parse a path from the system clipboard?",
                YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE, WarningType.PARSE_PATH_WARNING).isYes()) {
            result = super.pasteFromClipboard();
            // A false result from the base parse shows the error message, while declining the
            // prompt returns false without a message.
            if (!result) {
                FrontendApplication.showMessage(getOwnerComponent(), "No valid path that is not already contained in the list\ncould be found on the system clipboard.", JOptionPane.ERROR_MESSAGE);
            }
        }
        return result;
    }

    @Override
    protected File defaultDirectory() {
        JFileChooser fc = new FileChooser(getLastDirectory());
        fc.setDialogTitle("Choose a root directory for relative paths");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling the chooser or getting no selection falls back to the base default directory.
        if (fc.showOpenDialog(getOwnerComponent()) != JFileChooser.APPROVE_OPTION) {
            return super.defaultDirectory();
        }
        File result = fc.getSelectedFile();
        if (result == null) {
            return super.defaultDirectory();
        }
        return result;
    }

}
