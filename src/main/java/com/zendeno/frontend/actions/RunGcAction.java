/*
 * A toolbar action, disabled at start, that asks the session controller to run the garbage
 * collector in the profiled application on each click. The controller is not stored in a field; it
 * is looked up from the window every time the button is clicked, and the call's outcome is not
 * examined here.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class RunGcAction extends ToolbarAction {
    private static final Icon recycleSmallIcon = FrontendApplication.loadIcon("recycle_16.png");
    private static final Icon recycleLargeIcon = FrontendApplication.loadIcon("recycle_24.png");
    private SessionWindow frame;

    public RunGcAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "Run Garbage Collector");
        putValue("toolbarText", "Run GC");
        putValue(Action.SMALL_ICON, recycleSmallIcon);
        putValue("largeIcon", recycleLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Run garbage collector in profiled application");

        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        frame.getSessionController().runGc();
    }
}
