/*
 * A view-switch action for the monitor section. It sets labels and icons and names MonitorView as
 * the page class that ViewSwitchAction.activate hands to the section panel.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.MonitorView;

import javax.swing.Action;
import javax.swing.Icon;

public class MonitorViewAction extends ViewSwitchAction {

    private static final Icon monitorsSmallIcon = FrontendApplication.loadIcon("monitors_16.png");
    private static final Icon monitorsLargeIcon = FrontendApplication.loadIcon("monitors_32.png");

    public MonitorViewAction(SessionWindow frame) {
        super(frame);

        putValue(Action.NAME, "Monitor Views");
        putValue(Action.SMALL_ICON, monitorsSmallIcon);
        // Because this is stored under largeIcon, the ViewSwitchAction putValue override adds a
        // grayed copy under largeGrayedIcon.
        putValue("largeIcon", monitorsLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Switch to the monitor view section");
    }

    @Override
    public Class getPageClass() {
        return MonitorView.class;
    }

}
