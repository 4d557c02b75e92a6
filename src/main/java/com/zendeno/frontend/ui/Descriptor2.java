/*
 * Holds a display name, an optional description and a tooltip. The fields are set only by the
 * constructors, and the two-argument constructor leaves the description null.
 */
package com.zendeno.frontend.ui;

/**
 * A descriptor object with a name, a description and a tooltip.
 */
public class Descriptor2
{
    private String name;
    private String description;
    private String tooltip;

    public Descriptor2(String name, String tooltip)
    {
        this(name, null, tooltip);
    }

    public Descriptor2(String name, String description, String tooltip)
    {
        this.name = name;
        this.description = description;
        this.tooltip = tooltip;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getTooltip()
    {
        return tooltip;
    }
}
