package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Shows the quickstart dialog of the window.
 */
public class ShowQuickstartAction extends ToolbarAction {
    private static final Icon QUICKSTART_ICON = FrontendApplication.loadIcon("quickstart_16.png");

    private FrontendView frontend;

    public ShowQuickstartAction(FrontendView frontend) {
        this.frontend = frontend;
        putValue(NAME, "Show Quickstart Dialog");
        putValue(SMALL_ICON, QUICKSTART_ICON);
        // Enabled from the start; it needs no session.
        putValue(SHORT_DESCRIPTION, "Show the quickstart dialog with the first steps in ZendeNo");
    }

    public void actionPerformed(ActionEvent e) {
        frontend.showSettingsWindow();
    }
}
