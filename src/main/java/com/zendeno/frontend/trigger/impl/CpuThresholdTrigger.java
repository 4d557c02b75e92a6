/*
 * Defines the CPU-load threshold trigger. Threshold, timing and persistence settings all come from
 * ThresholdTrigger; this class adds only a descriptor and a description. The descriptor name
 * matches the type string given to the superclass constructor.
 */
package com.zendeno.frontend.trigger.impl;

import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerDescriptor;

public class CpuThresholdTrigger extends ThresholdTrigger
{
    public static final TriggerDescriptor CPU_THRESHOLD = new TriggerDescriptor()
    {
        public String getName()
        {
            return "cpuThreshold";
        }


        public Class<? extends Trigger> getTriggerClass()
        {
            return CpuThresholdTrigger.class;
        }
    };

    public CpuThresholdTrigger()
    {
        super("cpuThreshold");
    }


    protected String computeDescription()
    {
        // Renders the threshold as a percentage, so a threshold of 80 gives "80% CPU load".
        StringBuilder description = new StringBuilder();
        description.append(getThreshold());
        description.append("% CPU load");
        return description.toString();
    }
}
