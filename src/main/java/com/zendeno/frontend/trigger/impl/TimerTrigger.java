/*
 * Defines a timer trigger configured by an offset and an interval, each a number with a
 * DurationUnit. It also has a repeat mode and a count that the description shows only in limited
 * mode. Setters send a change event with the old and new value before storing. readFrom and
 * writeTo handle the base trigger first, then the six fields under matching keys, and
 * computeDescription builds a one-line summary from those fields.
 */
package com.zendeno.frontend.trigger.impl;

import com.zendeno.frontend.trigger3.DurationUnit;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerDescriptor;

import org.jdom.Element;

public class TimerTrigger extends Trigger
{
    public static final TriggerDescriptor TIMER = new TriggerDescriptor()
    {
        public String getName()
        {
            return "timer";
        }


        public Class<? extends Trigger> getTriggerClass()
        {
            return TimerTrigger.class;
        }
    };


    /**
     * The defaults are an offset of 0 seconds, an interval of 1 minute, unlimited repeats and a
     * count of 1.
     */
    private int offsetTime = 0;
    private DurationUnit offsetTimeUnit = DurationUnit.SECONDS;
    private int intervalTime = 1;
    private DurationUnit intervalTimeUnit = DurationUnit.MINUTES;
    /**
     * Holds a RepeatMode and is persisted under the key "type" through readEnum and writeEnum.
     */
    private RepeatMode type = RepeatMode.UNLIMITED;
    /**
     * Kept and persisted in both modes, but shown in the description only when type is LIMITED.
     */
    private int count = 1;


    public TimerTrigger()
    {
        super("timer");
    }


    public int getOffsetTime()
    {
        return offsetTime;
    }

    public void setOffsetTime(int offsetTime)
    {
        fireIntPropertyChange("offsetTime", this.offsetTime, offsetTime);
        this.offsetTime = offsetTime;
    }


    public DurationUnit getOffsetTimeUnit()
    {
        return offsetTimeUnit;
    }

    public void setOffsetTimeUnit(DurationUnit offsetTimeUnit)
    {
        firePropertyChange("offsetTimeUnit", this.offsetTimeUnit, offsetTimeUnit);
        this.offsetTimeUnit = offsetTimeUnit;
    }


    public int getIntervalTime()
    {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime)
    {
        fireIntPropertyChange("intervalTime", this.intervalTime, intervalTime);
        this.intervalTime = intervalTime;
    }


    public DurationUnit getIntervalTimeUnit()
    {
        return intervalTimeUnit;
    }

    public void setIntervalTimeUnit(DurationUnit intervalTimeUnit)
    {
        firePropertyChange("intervalTimeUnit", this.intervalTimeUnit, intervalTimeUnit);
        this.intervalTimeUnit = intervalTimeUnit;
    }


    public RepeatMode getType()
    {
        return type;
    }

    public void setType(RepeatMode type)
    {
        // The old mode is read from the field before the assignment, so the event carries both the
        // old and the new value.
        firePropertyChange("type", this.type, type);
        this.type = type;
    }


    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        fireIntPropertyChange("count", this.count, count);
        this.count = count;
    }


    public void readFrom(Element rootElement)
    {
        super.readFrom(rootElement);
        // The keys here must match the ones writeTo uses, or a saved timer will not load back its
        // own settings.
        offsetTime = readInt(rootElement, "offsetTime", offsetTime);
        offsetTimeUnit = readEnum(rootElement, "offsetTimeUnit", offsetTimeUnit);
        intervalTime = readInt(rootElement, "intervalTime", intervalTime);
        intervalTimeUnit = readEnum(rootElement, "intervalTimeUnit", intervalTimeUnit);
        type = readEnum(rootElement, "type", type);
        count = readInt(rootElement, "count", count);
    }


    public void writeTo(Element rootElement)
    {
        super.writeTo(rootElement);
        writeInt(rootElement, "offsetTime", offsetTime);
        writeEnum(rootElement, "offsetTimeUnit", offsetTimeUnit);
        writeInt(rootElement, "intervalTime", intervalTime);
        writeEnum(rootElement, "intervalTimeUnit", intervalTimeUnit);
        writeEnum(rootElement, "type", type);
        writeInt(rootElement, "count", count);
    }


    protected String computeDescription()
    {
        StringBuilder builder = new StringBuilder();

        // With the defaults this yields "Interval 1 " plus the interval unit's toString, then ",
        // offset 0 " plus the offset unit. In LIMITED mode with a count of 3 it goes on with ", 3
        // times".
        builder.append("Interval ");
        builder.append(intervalTime);
        builder.append(' ');
        builder.append(intervalTimeUnit);

        builder.append(", offset ");
        builder.append(offsetTime);
        builder.append(' ');
        builder.append(offsetTimeUnit);

        // UNLIMITED appends nothing, so the count does not appear in the description.
        if (type == RepeatMode.LIMITED)
        {
            builder.append(", ");
            builder.append(count);
            builder.append(" times");
        }

        return builder.toString();
    }
}
