package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.settings.Settings;

/**
 * Represents a trigger.
 */
public abstract class Trigger {
    private boolean enabled;

    private String groupId = "";

    public static boolean getBooleanSetting(Settings s, String name) {
        // Only the exact string "true" counts as set; a missing attribute, "TRUE" or "yes" all
        // give false.
        return Boolean.TRUE.toString().equals(s.getString(name));
    }

    /**
     * Construct a Trigger object.
     * @param s GS node. Attributes are read from this node.
     */
    protected Trigger(Settings s) {
        // The enabled attribute is present in all kinds of triggers and
        // for convenience is read in this constructor
        enabled = getBooleanSetting(s, TriggerKeys.ENABLED);
        String group = s.getString(TriggerKeys.GROUP_ID);
        if (group != null) {
            groupId = group;
        }
    }

    /**
     * Apply the enabled setting of this trigger.
     */
    protected abstract void applyEnabled(boolean enabled);

    /**
     * Set whether this trigger is enabled.
     * @param enabled true if the trigger should be enabled.
     */
    public void setEnabled(boolean enabled) {
        // The field is stored before the subclass hook runs, so applyEnabled already sees the new
        // value through isActive().
        this.enabled = enabled;
        applyEnabled(enabled);
    }

    /**
     * Return whether this trigger is active. For a trigger to be active
     * it must be enabled and triggers must be enabled globally.
     * @return true if the trigger is active.
     */
    public boolean isActive() {
        // Both flags are required; the global switch overrides every per-trigger setting without
        // changing it.
        return enabled && TriggerManager.globalEnabled;
    }

    public String getGroupId() {
        return groupId;
    }
}
