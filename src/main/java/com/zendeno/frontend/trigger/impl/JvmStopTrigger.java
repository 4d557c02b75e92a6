/*
 * Defines a trigger that has no settings of its own, identified by "jvmStop". Its descriptor maps
 * that name to this class, and its description is a fixed placeholder because there are no
 * parameters to show.
 */
package com.zendeno.frontend.trigger.impl;

import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerDescriptor;

public class JvmStopTrigger extends Trigger
{
    public JvmStopTrigger()
    {
        super("jvmStop");
    }


    protected String computeDescription()
    {
        return "[no parameters]";
    }

    public static final TriggerDescriptor JVM_STOP = new TriggerDescriptor()
    {
        public String getName()
        {
            return "jvmStop";
        }


        public Class<? extends Trigger> getTriggerClass()
        {
            return JvmStopTrigger.class;
        }
    };
}
