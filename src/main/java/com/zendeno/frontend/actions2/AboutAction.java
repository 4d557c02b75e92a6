/*
 * Toolbar action that opens an about dialog owned by the frame given at construction, labelled
 * with the application icon and fixed texts.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.window.AboutDialog;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class AboutAction extends ToolbarAction {
    private static final Icon ABOUT_ICON = FrontendApplication.APP_ICON;
    private BaseFrame owner;

    public AboutAction(BaseFrame owner) {
        this.owner = owner;
        putValue(NAME, "About ZendeNo");
        putValue(SMALL_ICON, ABOUT_ICON);
        putValue(SHORT_DESCRIPTION, "Displays information about ZendeNo");
    }

    public void actionPerformed(ActionEvent e) {
        // A fresh dialog is built on each invocation, so nothing carries over between openings.
        new AboutDialog(owner).setVisible(true);
    }
}
