package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.settings.Settings;

import java.util.List;

/**
 * This class manages triggers whose actions are executed as soon as the trigger is created.
 */
public class ImmediateTrigger extends Trigger {
    /**
     * Create a new immediate trigger.
     * @param s GS node describing the trigger.
     * @param actions List with the specified actions.
     */
    public ImmediateTrigger(Settings s, List actions) {
        super(s);
        // Runs on the constructing thread during creation; enabling the trigger later never runs
        // the actions.
        if (isActive()) {
            TriggerManager.executeActions(actions);
        }
    }

    protected void applyEnabled(boolean enabled) {
        // Nothing to do here, the actions are only executed on creation
    }
}
