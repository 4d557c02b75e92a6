/*
 * Defines the out-of-memory trigger, which has no parameters of its own. Its constructor adds a
 * heap-dump command to the action list, so each new instance already has that reaction configured.
 */
package com.zendeno.frontend.trigger.impl;

import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerDescriptor;
import com.zendeno.frontend.commands.HprofHeapdumpCommand;

public class OutOfMemoryTrigger extends Trigger
{
    public static final TriggerDescriptor OOM = new TriggerDescriptor()
    {
        public String getName()
        {
            return "oom";
        }


        public Class<? extends Trigger> getTriggerClass()
        {
            return OutOfMemoryTrigger.class;
        }
    };


    public OutOfMemoryTrigger()
    {
        super("oom");
        getActions().add(new HprofHeapdumpCommand());
    }


    protected String computeDescription()
    {
        return "[no parameters]";
    }
}
