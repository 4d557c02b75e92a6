/*
 * Toolbar action that starts a separate launcher-registered updater application. When the updater
 * asks for shutdown, the action triggers the application's own update check. A failure to launch
 * shows an error dialog over the window passed in.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.install4j.api.launcher.ApplicationLauncher;
import com.zendeno.frontend.FrontendApplication;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CheckForUpdateAction extends ToolbarAction {
    private static final Icon UPDATER_ICON = FrontendApplication.loadIcon("updater_16.png");

    private Window parentWindow;

    public CheckForUpdateAction(Window parentWindow) {
        this.parentWindow = parentWindow;
        putValue(NAME, "Check For Update");
        putValue(SMALL_ICON, UPDATER_ICON);
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The false argument makes the launch non-blocking, so the handler returns at once.
            // The updater gets a system property saying it was started from within the
            // application.
            ApplicationLauncher.launchApplication("237", new String[] { "-Dinstall4j.launchedFromApplication=true" }, false, new ApplicationLauncher.Callback() {
                public void exited(int i) {
                }

                public void prepareShutdown() {
                    FrontendApplication.getInstance().checkForUpdates(null, true);
                }
            });
        } catch (IOException ex) {
            FrontendApplication.showError(parentWindow, "There was an error launching the updater.", JOptionPane.ERROR_MESSAGE);
        }
    }
}
