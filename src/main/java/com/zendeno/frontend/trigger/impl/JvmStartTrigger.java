/*
 * Defines a trigger that has no settings of its own, identified by "jvmStart". Its descriptor maps
 * that name to this class, and its description is a fixed placeholder because there are no
 * parameters to show.
 */
package com.zendeno.frontend.trigger.impl;

import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerDescriptor;

public class JvmStartTrigger extends Trigger
{
    public static final TriggerDescriptor JVM_START = new TriggerDescriptor()
    {
        public String getName()
        {
            return "jvmStart";
        }


        public Class<? extends Trigger> getTriggerClass()
        {
            return JvmStartTrigger.class;
        }
    };


    public JvmStartTrigger()
    {
        super("jvmStart");
    }


    protected String computeDescription()
    {
        return "[no parameters]";
    }
}
