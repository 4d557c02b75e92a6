/*
 * A view-switch action for the CPU section. It only sets its labels and icons and names CpuView as
 * the page class; ViewSwitchAction handles the click and the grayed large icon.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.CpuView;

import javax.swing.Action;
import javax.swing.Icon;

public class CpuViewAction extends ViewSwitchAction {

    private static final Icon cpuSmallIcon = FrontendApplication.loadIcon("cpu_16.png");
    private static final Icon cpuLargeIcon = FrontendApplication.loadIcon("cpu_32.png");

    public CpuViewAction(SessionWindow frame) {
        super(frame);

        putValue(Action.NAME, "CPU Views");
        putValue(Action.SMALL_ICON, cpuSmallIcon);
        // Putting largeIcon here makes the putValue override in ViewSwitchAction also store a
        // grayed copy under its own key.
        putValue("largeIcon", cpuLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Switch to the CPU profiling view section");
    }

    @Override
    public Class getPageClass() {
        return CpuView.class;
    }

}
