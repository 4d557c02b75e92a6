/*
 * Opens the shared general settings dialog on its ide page, with the session window's window
 * passed to getInstance as the owner.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sessiondialogs.settings.GeneralSettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class IdeIntegrationAction extends ToolbarAction {

    /**
     * This action uses the shared default icon and sets no large icon. Unlike most actions here,
     * its constructor does not disable it.
     */
    private static final Icon ideSmallIcon = FrontendApplication.defaultIcon;

    private SessionWindow frame;

    public IdeIntegrationAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "IDE Integrations");
        putValue(Action.SMALL_ICON, ideSmallIcon);
        putValue(Action.SHORT_DESCRIPTION, "Integrate ZendeNo with popular IDEs");
    }

    public void actionPerformed(ActionEvent e) {
        GeneralSettingsDialog dialog = GeneralSettingsDialog.getInstance(frame.getWindow());
        dialog.setInitialPageName("ide");
        dialog.setVisible(true);
    }
}
