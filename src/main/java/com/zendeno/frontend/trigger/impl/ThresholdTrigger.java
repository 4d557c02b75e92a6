/*
 * Serves as the shared base for triggers that fire on a percentage threshold. It holds the
 * threshold and three timing settings, each a number with a unit: how long the value must stay
 * over the threshold, an optional time below it, and a window that suppresses duplicate firings.
 * Each setter fires a change event with the old and new value before storing. readFrom and writeTo
 * handle the superclass fields first, then the same eight keys in the same order. Subclasses
 * supply only a type string and a description.
 */
package com.zendeno.frontend.trigger.impl;

import com.zendeno.frontend.trigger3.DurationUnit;
import com.zendeno.frontend.trigger3.Trigger;

import org.jdom.Element;

public abstract class ThresholdTrigger extends Trigger
{
    /**
     * The defaults are a threshold of 80, a minimum time of 10 seconds, a below-time that is off
     * but preset to 10 seconds, and a one-minute window for duplicates.
     */
    private int threshold = 80;
    private int minimumTime = 10;
    private DurationUnit minimumTimeUnit = DurationUnit.SECONDS;
    /**
     * Even while this is false, minimumBelowTime and its unit are kept and persisted.
     */
    private boolean useBelowTime = false;
    private int minimumBelowTime = 10;
    private DurationUnit minimumBelowTimeUnit = DurationUnit.SECONDS;
    private int inhibitDuplicateTime = 1;
    private DurationUnit inhibitDuplicateTimeUnit = DurationUnit.MINUTES;


    protected ThresholdTrigger(String type)
    {
        super(type);
    }


    public int getThreshold()
    {
        return threshold;
    }

    public void setThreshold(int threshold)
    {
        // The field still holds the old value here and the event needs it. Assigning first would
        // pass the new value as both the old and the new value.
        fireIntPropertyChange("threshold", this.threshold, threshold);
        this.threshold = threshold;
    }


    public int getMinimumTime()
    {
        return minimumTime;
    }

    public void setMinimumTime(int minimumTime)
    {
        fireIntPropertyChange("minimumTime", this.minimumTime, minimumTime);
        this.minimumTime = minimumTime;
    }


    public DurationUnit getMinimumTimeUnit()
    {
        return minimumTimeUnit;
    }

    public void setMinimumTimeUnit(DurationUnit minimumTimeUnit)
    {
        firePropertyChange("minimumTime", this.minimumTimeUnit, minimumTimeUnit);
        this.minimumTimeUnit = minimumTimeUnit;
    }


    public boolean isUseBelowTime()
    {
        return useBelowTime;
    }

    public void setUseBelowTime(boolean useBelowTime)
    {
        fireBooleanPropertyChange("useBelowTime", this.useBelowTime, useBelowTime);
        this.useBelowTime = useBelowTime;
    }


    public int getMinimumBelowTime()
    {
        return minimumBelowTime;
    }

    public void setMinimumBelowTime(int minimumBelowTime)
    {
        fireIntPropertyChange("minimumBelowTime", this.minimumBelowTime, minimumBelowTime);
        this.minimumBelowTime = minimumBelowTime;
    }


    public DurationUnit getMinimumBelowTimeUnit()
    {
        return minimumBelowTimeUnit;
    }

    public void setMinimumBelowTimeUnit(DurationUnit minimumBelowTimeUnit)
    {
        firePropertyChange("minimumBelowTimeUnit", this.minimumBelowTimeUnit, minimumBelowTimeUnit);
        this.minimumBelowTimeUnit = minimumBelowTimeUnit;
    }


    public int getInhibitDuplicateTime()
    {
        return inhibitDuplicateTime;
    }

    public void setInhibitDuplicateTime(int inhibitDuplicateTime)
    {
        fireIntPropertyChange("inhibitDuplicateTime", this.inhibitDuplicateTime, inhibitDuplicateTime);
        this.inhibitDuplicateTime = inhibitDuplicateTime;
    }


    public DurationUnit getInhibitDuplicateTimeUnit()
    {
        return inhibitDuplicateTimeUnit;
    }

    public void setInhibitDuplicateTimeUnit(DurationUnit inhibitDuplicateTimeUnit)
    {
        firePropertyChange("inhibitDuplicateTimeUnit", this.inhibitDuplicateTimeUnit, inhibitDuplicateTimeUnit);
        this.inhibitDuplicateTimeUnit = inhibitDuplicateTimeUnit;
    }


    public void readFrom(Element element)
    {
        // Base fields load first, then each setting is read by key with its current value passed
        // alongside.
        super.readFrom(element);
        threshold = readInt(element, "threshold", threshold);
        minimumTime = readInt(element, "minimumTime", minimumTime);
        minimumTimeUnit = readEnum(element, "minimumTimeUnit", minimumTimeUnit);
        useBelowTime = readBoolean(element, "useBelowTime", useBelowTime);
        minimumBelowTime = readInt(element, "minimumBelowTime", minimumBelowTime);
        minimumBelowTimeUnit = readEnum(element, "minimumBelowTimeUnit", minimumBelowTimeUnit);
        inhibitDuplicateTime = readInt(element, "inhibitDuplicateTime", inhibitDuplicateTime);
        inhibitDuplicateTimeUnit = readEnum(element, "inhibitDuplicateTimeUnit", inhibitDuplicateTimeUnit);
    }


    public void writeTo(Element element)
    {
        // Uses the same keys that readFrom reads for all eight settings, so the two methods must
        // be changed together.
        super.writeTo(element);
        writeInt(element, "threshold", threshold);
        writeInt(element, "minimumTime", minimumTime);
        writeEnum(element, "minimumTimeUnit", minimumTimeUnit);
        writeBoolean(element, "useBelowTime", useBelowTime);
        writeInt(element, "minimumBelowTime", minimumBelowTime);
        writeEnum(element, "minimumBelowTimeUnit", minimumBelowTimeUnit);
        writeInt(element, "inhibitDuplicateTime", inhibitDuplicateTime);
        writeEnum(element, "inhibitDuplicateTimeUnit", inhibitDuplicateTimeUnit);
    }
}
