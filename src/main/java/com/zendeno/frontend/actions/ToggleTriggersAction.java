/*
 * A two-state record action that turns triggers on and off in the profiled session. It only fills
 * RecordAction's hooks: start and stop labels and icons, a mapping from the enabled flag to a
 * BookmarkType, and applying the change through the session controller.
 */
package com.zendeno.frontend.actions;

import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.recording.RecordAction;
import com.ui.widgets.BaseFrame;

import javax.swing.Icon;

public class ToggleTriggersAction extends RecordAction {

    private static final Icon enabledSmallIcon = FrontendApplication.loadIcon("triggers_enable_16.png");
    private static final Icon enabledLargeIcon = FrontendApplication.loadIcon("triggers_enable_24.png");
    private static final Icon disabledSmallIcon = FrontendApplication.loadIcon("triggers_disable_16.png");
    private static final Icon disabledLargeIcon = FrontendApplication.loadIcon("triggers_disable_24.png");

    public ToggleTriggersAction(SessionWindow frame) {
        super(frame);
    }

    /**
     * The start-state hooks return the enable icons and texts, and the stop-state hooks return the
     * disable ones.
     */
    @Override
    protected Icon getSmallIcon() {
        return enabledSmallIcon;
    }

    @Override
    protected Icon getLargeIcon() {
        return enabledLargeIcon;
    }

    @Override
    protected Icon getStopSmallIcon() {
        return disabledSmallIcon;
    }

    @Override
    protected Icon getStopLargeIcon() {
        return disabledLargeIcon;
    }

    @Override
    protected BookmarkType createCommand(boolean enabled) {
        // The returned BookmarkType depends only on the flag that is passed in; this method reads
        // no fields.
        return enabled ? BookmarkType.TRIGGERS_ENABLE : BookmarkType.TRIGGERS_DISABLE;
    }

    @Override
    protected String getActionName() {
        return "Enable triggers";
    }

    @Override
    protected String[] getToolbarText() {
        // Each call returns a new array, so a caller that changes it does not affect later calls.
        return new String[]{"Enable", "Triggers"};
    }

    @Override
    protected String getShortDescription() {
        return "Enable triggers";
    }

    @Override
    protected String getStopActionName() {
        return "Disable triggers";
    }

    @Override
    protected String[] getStopToolbarText() {
        return new String[]{"Disable", "Triggers"};
    }

    @Override
    protected String getStopShortDescription() {
        return "Disable triggers";
    }

    /**
     * The enable flag is passed straight to setTriggersEnabled on the session controller, which is
     * reached through the inherited getFrontend.
     */
    @Override
    protected void applyRecording(boolean enable, BaseFrame frame) {
        // Uses the frontend and ignores the frame parameter.
        getFrontend().getSessionController().setTriggersEnabled(enable);
    }
}
