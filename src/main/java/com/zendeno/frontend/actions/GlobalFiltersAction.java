/*
 * Opens the session settings dialog on a preset tab and page. It loads the presets into the
 * window's SessionSettingsAction and then invokes that action with the same event.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class GlobalFiltersAction extends ToolbarAction {

    private SessionWindow frame;

    public GlobalFiltersAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "Show Global Filters for Method Call Recording");
        putValue(Action.SMALL_ICON, FrontendApplication.defaultIcon);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        SessionSettingsAction action = frame.getSessionSettingsAction();
        // Both presets must be set before actionPerformed runs, because that method hands them to
        // the dialog and then clears them.
        action.setPresetName("filters");
        action.setPresetPageName("define");
        action.actionPerformed(e);
    }

}
