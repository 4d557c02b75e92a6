/*
 * Opens the session settings dialog for the window's session, optionally on a preset tab and page.
 * Callers such as GlobalFiltersAction set the presets first and then call actionPerformed, which
 * passes them to the dialog once and clears them. The dialog comes from getInstance with the
 * window found from the event, or the session window if the event gives none.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class SessionSettingsAction extends ToolbarAction {

    private static final Icon settingsSmallIcon = FrontendApplication.loadIcon("settings_16.png");
    private static final Icon settingsLargeIcon = FrontendApplication.loadIcon("settings_24.png");

    private SessionWindow frame;
    /**
     * Both presets are null by default and again after each click, and a null value is passed to
     * the dialog as it is.
     */
    private String presetName;
    private String presetPageName;

    public SessionSettingsAction(SessionWindow frame) {

        this.frame = frame;

        setEnabled(false);

        putValue(Action.NAME, "Session Settings");
        putValue("toolbarText", new String[]{"Session", "Settings"});
        putValue(Action.SMALL_ICON, settingsSmallIcon);
        putValue("largeIcon", settingsLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Settings for the current session");
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public void setPresetPageName(String presetPageName) {
        this.presetPageName = presetPageName;
    }

    public void actionPerformed(ActionEvent e) {
        // getWindowFromEvent comes from the superclass. When it returns null, the session window's
        // own window becomes the dialog owner.
        Window window = getWindowFromEvent(e);

        if (window == null) {
            window = frame.getWindow();
        }

        SessionSettingsDialog dialog = SessionSettingsDialog.getInstance(window, frame);
        dialog.setSession(frame.getSession());
        dialog.setInitialTab(presetName);
        // Presets are cleared right after they are handed over, so a later plain click opens the
        // default tab and page.
        presetName = null;
        dialog.setPendingPageName(presetPageName);
        presetPageName = null;
        dialog.setVisible(true);
        // The changes are applied only when the dialog was confirmed.
        if (dialog.isConfirmed()) dialog.applyChanges();
    }

}
