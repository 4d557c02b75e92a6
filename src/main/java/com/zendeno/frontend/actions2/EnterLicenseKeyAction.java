package com.zendeno.frontend.actions2;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.license.LicenseDialog;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Opens the license key dialog over the owner frame.
 */
public class EnterLicenseKeyAction extends ToolbarAction {
    private static final Icon LICENSE_ICON = FrontendApplication.loadIcon("license_16.png");

    private BaseFrame owner;

    public EnterLicenseKeyAction(BaseFrame owner) {
        this.owner = owner;
        putValue(NAME, "Enter License Key");
        putValue(SMALL_ICON, LICENSE_ICON);
        // Unlike the session actions, this one is enabled from the start.
        putValue(SHORT_DESCRIPTION, "Enter a new license key for ZendeNo");
    }

    public void actionPerformed(ActionEvent e) {
        // A new dialog on each use, shown over the frame given to the constructor.
        new LicenseDialog().showInFrame(owner);
    }
}
