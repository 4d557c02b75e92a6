/*
 * Defines the heap-usage threshold trigger. Threshold, timing and persistence settings all come
 * from ThresholdTrigger; this class adds only a descriptor and a description. The descriptor name
 * matches the type string given to the superclass constructor.
 */
package com.zendeno.frontend.trigger.impl;

import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerDescriptor;

public class HeapThresholdTrigger extends ThresholdTrigger
{
    public static final TriggerDescriptor HEAP_THRESHOLD = new TriggerDescriptor()
    {
        public String getName()
        {
            return "heapThreshold";
        }


        public Class<? extends Trigger> getTriggerClass()
        {
            return HeapThresholdTrigger.class;
        }
    };

    public HeapThresholdTrigger()
    {
        super("heapThreshold");
    }


    protected String computeDescription()
    {
        // Renders the threshold as a share of the heap limit, so a threshold of 80 gives "80% of
        // maximum heap size".
        StringBuilder description = new StringBuilder();
        description.append(getThreshold());
        description.append("% of maximum heap size");
        return description.toString();
    }
}
