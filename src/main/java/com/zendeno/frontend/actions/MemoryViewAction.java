/*
 * A view-switch action for the memory section. Its page class is FrontendModel, which
 * ViewSwitchAction passes to the section panel's showSection on each click.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.FrontendModel;

import javax.swing.Action;
import javax.swing.Icon;

public class MemoryViewAction extends ViewSwitchAction {

    private static final Icon memorySmallIcon = FrontendApplication.loadIcon("memory_16.png");
    private static final Icon memoryLargeIcon = FrontendApplication.loadIcon("memory_32.png");

    public MemoryViewAction(SessionWindow frame) {
        super(frame);

        putValue(Action.NAME, "Memory Views");
        putValue(Action.SMALL_ICON, memorySmallIcon);
        // Putting largeIcon also makes ViewSwitchAction store a grayed copy under largeGrayedIcon.
        putValue("largeIcon", memoryLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Switch to the memory profiling view section");
    }

    @Override
    public Class getPageClass() {
        return FrontendModel.class;
    }
}
