/*
 * Fetches current data for all views, by one of two routes depending on whether the session is
 * frozen. It also overrides setEnabled so that each change asks the window to refresh its toolbar.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ReloadDataAction extends ToolbarAction {

    private static final Icon reloadSmallIcon = FrontendApplication.loadIcon("reload_16.png");
    private static final Icon reloadLargeIcon = FrontendApplication.loadIcon("reload_24.png");

    private SessionWindow frame;

    public ReloadDataAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "Get Current Data");
        putValue("toolbarText", "Reload");
        putValue(Action.SMALL_ICON, reloadSmallIcon);
        putValue("largeIcon", reloadLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Get current data for all views");

        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The constructor assigns frame before its own setEnabled(false) call, which this override
        // receives. That order must stay, or frame would still be null here.
        frame.refreshToolbar();
    }

    public void actionPerformed(ActionEvent e) {
        FrontendSessionController sessionController = frame.getSessionController();

        // A frozen controller is unfrozen just long enough to refresh and is then frozen again, so
        // the views update and the frozen state is kept. When the controller is not frozen, the
        // status bar's auto update is triggered instead.
        if (sessionController.isFrozen()) {
            sessionController.unfreeze();
            sessionController.refreshViews();
            sessionController.freeze();
        } else {
            frame.getStatusBar().triggerAutoUpdate();
        }
    }
}
