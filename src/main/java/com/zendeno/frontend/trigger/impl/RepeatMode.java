/*
 * Offers the choice between unlimited and limited repetition for timers. Each constant carries a
 * readable label returned by toString and a lowercase key returned by getValue and getKey.
 * TimerTrigger appends a repeat count to its description only for LIMITED.
 */
package com.zendeno.frontend.trigger.impl;

import com.ui.platform.EnumOptions;

public enum RepeatMode implements EnumOptions<RepeatMode>
{
    UNLIMITED("Unlimited", "unlimited"),
    LIMITED("Limited number of times", "limited");


    private String description, value;


    private RepeatMode(String description, String value)
    {
        this.description = description;
        this.value = value;
    }


    public String toString()
    {
        return description;
    }


    public String getValue()
    {
        return value;
    }


    /**
     * Both getValues and getOptions return values(), a new array of both constants in declaration
     * order.
     */
    public RepeatMode[] getValues()
    {
        return values();
    }

    public String getKey() {
        return getValue();
    }

    public RepeatMode[] getOptions() {
        return values();
    }
}
