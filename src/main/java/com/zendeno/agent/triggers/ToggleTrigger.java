/*
 * Ties a trigger's enabled state to one ActionInterceptor chain, pushing the initial active state
 * at construction and later changes through setEnabled.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.settings.Settings;

public class ToggleTrigger extends Trigger {
    private ActionInterceptor target;

    public ToggleTrigger(Settings s, ActionInterceptor target) {
        super(s);
        this.target = target;
        applyEnabled(isActive());
    }

    protected void applyEnabled(boolean enabled) {
        target.setEnabled(enabled);
    }
}
