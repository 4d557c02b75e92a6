/*
 * A view-switch action for the virtual machine telemetry section. It sets labels and icons and
 * names TelemetryView as the page class that ViewSwitchAction hands to the section panel when the
 * action is clicked.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.TelemetryView;

import javax.swing.Action;
import javax.swing.Icon;

public class TelemetryViewAction extends ViewSwitchAction {

    private static final Icon telemetrySmallIcon = FrontendApplication.loadIcon("telemetry_16.png");
    private static final Icon telemetryLargeIcon = FrontendApplication.loadIcon("telemetry_32.png");

    public TelemetryViewAction(SessionWindow frame) {
        super(frame);

        putValue(Action.NAME, "VM Telemetry Views");
        putValue(Action.SMALL_ICON, telemetrySmallIcon);
        // Putting largeIcon triggers the ViewSwitchAction override, which also stores a grayed
        // copy created against the frame's window.
        putValue("largeIcon", telemetryLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Switch to the virtual machine telemetry view section");
    }

    @Override
    public Class getPageClass() {
        return TelemetryView.class;
    }

}
