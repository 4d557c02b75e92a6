/*
 * Opens the export session settings dialog from a menu or toolbar. The dialog is created on the
 * first invocation and the same instance is shown on every later one, so whatever it holds carries
 * over between openings.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sessionio.ExportDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that opens the export session settings dialog.
 */
public class ExportSessionSettingsAction extends AbstractAction {

    private SessionWindow owner;
    private ExportDialog exportDialog;

    public ExportSessionSettingsAction(SessionWindow owner) {
        this.owner = owner;

        putValue(NAME, "Export Session Settings");
        putValue(SMALL_ICON, FrontendApplication.defaultActionIcon);
        putValue(SHORT_DESCRIPTION, "Export session settings to a file");

    }

    public void actionPerformed(ActionEvent event) {
        // The dialog takes the owner's dialog parent as it is on the first call, and later calls
        // do not change it.
        if (exportDialog == null) {
            exportDialog = new ExportDialog(owner.getDialogParent());
        }
        exportDialog.setVisible(true);
    }
}
