/*
 * Offers a two-way choice between automatic and manual description. Each constant holds a display
 * label for toString and a lowercase key for getValue and getKey. getValues and getOptions both
 * return values(), a new array of both constants in declaration order.
 */
package com.zendeno.frontend.trigger3;

import com.ui.platform.EnumOptions;

public enum TriggerMode implements EnumOptions<TriggerMode>
{
    AUTOMATIC("Automatic description", "automatic"),
    MANUAL("Manual description", "manual");


    private String description, value;


    private TriggerMode(String description, String value)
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


    public TriggerMode[] getValues()
    {
        return values();
    }

    public String getKey() {
        return getValue();
    }

    public TriggerMode[] getOptions() {
        return values();
    }
}
