/*
 * Lets the user pick a settings file, loads it into an ApplicationContext and hands that context
 * to an import dialog that is created once and then reused. The chosen file's directory is stored
 * in the general settings and saved right away, so the next chooser starts there. A missing file
 * or one that fails to load ends the action with an error message, and no dialog is shown.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sessionio.ImportDialog;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.ExportConfig;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Imports session setting from a file
 */
public class ImportSessionSettingsAction extends AbstractAction {

    private SessionWindow owner;
    private ImportDialog importDialog;

    public ImportSessionSettingsAction(SessionWindow owner) {
        this.owner = owner;

        putValue(NAME, "Import Session Settings");
        putValue(SMALL_ICON, FrontendApplication.defaultActionIcon);
        putValue(SHORT_DESCRIPTION, "Import session settings from a file");
    }

    public void actionPerformed(ActionEvent event) {
        // A null result means the chooser was not approved.
        File file = chooseSettingsFile();
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            FrontendApplication.showMessage(owner.getDialogParent(),
                                            "The file " + file + " does not exist.",
                                            JOptionPane.ERROR_MESSAGE);
            return;
        }

        ApplicationContext source;
        try {
            // Any exception from loading is reported as an invalid config file, not only I/O
            // errors.
            source = ApplicationContext.load(file);
        } catch (Exception e) {
            FrontendApplication.showMessage(owner.getDialogParent(),
                                            "The file " + file +
                                            " does not seem to be a valid config " +
                                            "file.",
                                            JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The dialog is kept across invocations, and each run replaces its source before showing
        // it.
        if (importDialog == null) {
            importDialog = new ImportDialog(owner.getDialogParent());
        }
        importDialog.setSource(source);
        importDialog.setVisible(true);
    }

    private File chooseSettingsFile() {
        ApplicationContext context = ApplicationContext.getInstance();
        ExportConfig exportConfig = context.getGeneralSettings().getDirectoryPresets();
        // The chooser starts in the directory stored under the settings-export preset, and this
        // method writes that same preset after a selection.
        String previousDir = exportConfig.getSettingsExport();

        final JFileChooser fileChooser = new JFileChooser(previousDir);
        fileChooser.setDialogTitle("Choose Session Settings File To Import");
        // Any outcome other than approval, such as cancel or an error, returns null before any
        // settings are touched.
        if (fileChooser.showSaveDialog(owner.getDialogParent()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        File file = fileChooser.getSelectedFile();
        // The directory is stored and saved before the file is checked for existence or validity,
        // so even a rejected file updates the remembered directory.
        exportConfig.setSettingsExport(file.getParent());
        context.save();

        return file;
    }
}
