/*
 * A single toolbar action that switches between attaching a session and detaching it. Its wording
 * and icons also depend on whether a program is running. The mode field decides what a click does,
 * and running decides the words: running with attach shows Start, and running with detach shows
 * Stop. setAttachMode, setDetachMode and setRunning can be called in any order, because each
 * rewrites every property from both fields.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class AttachDetachAction extends ToolbarAction {

    private static final Icon detachedSmallIcon = FrontendApplication.loadIcon("detached_16.png");
    private static final Icon detachedLargeIcon = FrontendApplication.loadIcon("detached_24.png");
    private static final Icon attachedSmallIcon = FrontendApplication.loadIcon("attached_16.png");
    private static final Icon attachedLargeIcon = FrontendApplication.loadIcon("attached_24.png");
    private static final Icon startSmallIcon = FrontendApplication.loadIcon("start_16.png");
    private static final Icon startLargeIcon = FrontendApplication.loadIcon("start_24.png");
    private static final Icon stopSmallIcon = FrontendApplication.loadIcon("stop_16.png");
    private static final Icon stopLargeIcon = FrontendApplication.loadIcon("stop_24.png");

    /**
     * These are private mode codes. The constructor and both setters store only these two values,
     * and any other value would make actionPerformed do nothing.
     */
    private static final int ATTACH_MODE = 1;
    private static final int DETACH_MODE = 2;

    private SessionWindow frame;
    private int mode;
    /**
     * The default is false, so the constructor's setAttachMode call shows Attach Session with the
     * attached icons until setRunning(true) is called.
     */
    private boolean running = false;

    public AttachDetachAction(SessionWindow frame) {
        this.frame = frame;
        setAttachMode();
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        FrontendSessionController sessionController = frame.getSessionController();

        if (mode == ATTACH_MODE) {
            frame.attachSession();
        } else if (mode == DETACH_MODE) {
            // Detaching goes through the session controller, while attaching goes through the
            // window. The click itself never changes mode, so something else must call
            // setDetachMode or setAttachMode afterwards.
            sessionController.disconnect();
        }
    }

    public void setDetachMode() {
        mode = DETACH_MODE;
        putValue(Action.NAME, running ? "Stop Session" : "Detach Session");
        putValue("toolbarText", running ? "Stop" : "Detach");
        putValue(Action.SMALL_ICON, running ? stopSmallIcon : detachedSmallIcon);
        putValue("largeIcon", running ? stopLargeIcon : detachedLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, running ? "Stop the currently profiled program" : "Detach session from running program and stop profiling");
    }

    public void setAttachMode() {
        mode = ATTACH_MODE;
        putValue(Action.NAME, running ? "Start Program" : "Attach Session");
        putValue("toolbarText", running ? "Start" : "Attach");
        putValue(Action.SMALL_ICON, running ? startSmallIcon : attachedSmallIcon);
        putValue("largeIcon", running ? startLargeIcon : attachedLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, running ? "Start program and profile it" : "Attach session to running program and start profiling");
    }

    public void setRunning(boolean running) {
        this.running = running;
        // This re-applies the current mode so the text and icons pick up the new running flag. Any
        // mode that is not attach falls through to setDetachMode.
        if (mode == ATTACH_MODE) setAttachMode();
        else setDetachMode();
    }

}
