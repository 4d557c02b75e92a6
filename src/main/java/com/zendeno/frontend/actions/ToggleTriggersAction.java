package com.zendeno.frontend.actions;

import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.MainFrame;
import com.zendeno.frontend.views.components.actions.ToggleAction;
import com.ui.widgets.BaseFrame;

import javax.swing.Icon;

/**
 * Toggle action that enables or disables triggers in the profiled session. It supplies the icons,
 * labels and bookmark type for each state.
 */
public class ToggleTriggersAction extends ToggleAction {

    private static final Icon enabledSmallIcon = FrontendApplication.loadIcon("triggers_enable_16.png");
    private static final Icon enabledLargeIcon = FrontendApplication.loadIcon("triggers_enable_24.png");
    private static final Icon disabledSmallIcon = FrontendApplication.loadIcon("triggers_disable_16.png");
    private static final Icon disabledLargeIcon = FrontendApplication.loadIcon("triggers_disable_24.png");

    public ToggleTriggersAction(MainFrame frame) {
        super(frame);
    }

    @Override
    protected Icon getEnabledSmallIcon() {
        return enabledSmallIcon;
    }

    @Override
    protected Icon getEnabledLargeIcon() {
        return enabledLargeIcon;
    }

    @Override
    protected Icon getDisabledSmallIcon() {
        return disabledSmallIcon;
    }

    @Override
    protected Icon getDisabledLargeIcon() {
        return disabledLargeIcon;
    }

    @Override
    protected BookmarkType getCommandFor(boolean enabled) {
        // Each toggle direction maps to its own bookmark type, so changes can be marked on time
        // graphs.
        return enabled ? BookmarkType.TRIGGERS_ENABLE : BookmarkType.TRIGGERS_DISABLE;
    }

    @Override
    protected String getEnabledName() {
        return "Enable triggers";
    }

    @Override
    protected String[] getEnabledToolbarText() {
        // Two elements, apparently one per toolbar text line.
        return new String[]{"Enable", "Triggers"};
    }

    @Override
    protected String getEnabledDescription() {
        return "Enable triggers";
    }

    @Override
    protected String getDisabledName() {
        return "Disable triggers";
    }

    @Override
    protected String[] getDisabledToolbarText() {
        return new String[]{"Disable", "Triggers"};
    }

    @Override
    protected String getDisabledDescription() {
        return "Disable triggers";
    }

    @Override
    protected void applyTriggerState(boolean enable, BaseFrame frame) {
        // Uses getFrame() and ignores the frame parameter.
        getFrame().getSessionController().setTriggersEnabled(enable);
    }
}
