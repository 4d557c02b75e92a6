/*
 * Toolbar action that opens the settings view of the current view and, when the user confirms,
 * saves the application context and fires a chart event to the frontend. The owner of the action
 * controls it through setSettingsView and setSuspended. It is enabled only while not suspended and
 * while a settings view is set.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.ui.DialogUtil;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ViewSettingsAction extends ToolbarAction {
    private static final Icon SETTINGS_ICON = FrontendApplication.loadIcon("view_settings_16.png");
    private static final Icon SETTINGS_ICON_LARGE = FrontendApplication.loadIcon("view_settings_24.png");

    private FrontendView frontend;
    private SettingsView settingsView;
    /**
     * Starts suspended and disabled, so the action stays off until setSuspended(false) is called
     * and a view is present.
     */
    private boolean suspended = true;

    public ViewSettingsAction(FrontendView frontend) {
        this.frontend = frontend;
        setEnabled(false);
        putValue(NAME, "View Settings");
        putValue("toolbarText", new String[] {"View", "Settings"});
        putValue(SMALL_ICON, SETTINGS_ICON);
        putValue("largeIcon", SETTINGS_ICON_LARGE);
        putValue(SHORT_DESCRIPTION, "Settings for the current view");
    }

    public void setSettingsView(SettingsView settingsView) {
        this.settingsView = settingsView;
        // Both setters re-evaluate enabling. For example, setting a view while suspended leaves
        // the action disabled, setSuspended(false) then enables it, and setSettingsView(null)
        // disables it again.
        updateEnabled();
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        updateEnabled();
    }

    public void actionPerformed(ActionEvent e) {
        if (settingsView != null) {
            DialogUtil.prepareForShow(settingsView);
            settingsView.setVisible(true);
            DialogUtil.finishShow(settingsView);
            // Confirmed settings are saved, and the views of the window are told that the settings
            // with this key have changed.
            if (settingsView.isConfirmed()) {
                ApplicationContext.getInstance().save();
                frontend.fireEvent(new ChartEvent(settingsView, settingsView.getSettings().getKey()));
            }
        }
    }

    private void updateEnabled() {
        setEnabled(!suspended && settingsView != null);
    }
}
