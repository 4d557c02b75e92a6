/*
 * Toolbar action that opens the general settings dialog, optionally at a page chosen beforehand
 * through setPendingPage; that page applies to the next opening only.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.settings.GeneralSettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

public class GeneralSettingsAction extends ToolbarAction {
    private BaseFrame owner;
    private String pendingPage;

    public GeneralSettingsAction(BaseFrame owner) {
        this.owner = owner;
        putValue(NAME, "General Settings");
        putValue(SMALL_ICON, FrontendApplication.APP_ICON);
        putValue(SHORT_DESCRIPTION, "General settings for ZendeNo");
    }

    public void setPendingPage(String page) {
        pendingPage = page;
    }

    public void actionPerformed(ActionEvent e) {
        // The dialog is parented to the window the event came from, or to the owner frame when no
        // window is found.
        Window parent = getWindowFromEvent(e);
        if (parent == null) {
            parent = owner;
        }
        GeneralSettingsDialog dialog = GeneralSettingsDialog.getInstance(parent);
        dialog.setInitialPageName(pendingPage);
        // Clearing the page makes it one-shot, so a later plain invocation passes null.
        pendingPage = null;
        dialog.setVisible(true);
    }
}
