/*
 * Links a trigger name to the Trigger subclass that implements it.
 */
package com.zendeno.frontend.trigger3;

public interface TriggerDescriptor
{
    public String getName();

    public Class<? extends Trigger> getTriggerClass();
}
