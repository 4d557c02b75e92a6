package com.zendeno.frontend.comparison.run;

import javax.swing.Icon;

/**
 * One setting of a comparison as the wizard stored it in the comparison context: a value, the label
 * it is shown with in the comparison's info rows and an optional icon. A null label keeps the
 * setting out of the info rows.
 */
public class SettingsMap
{
    private String label;
    private Object value;
    private Icon icon;

    public SettingsMap(String label, Object value)
    {
        this(label, value, null);
    }

    public SettingsMap(String label, Object value, Icon icon)
    {
        this.label = label;
        this.value = value;
        this.icon = icon;
    }

    public String getLabel()
    {
        return label;
    }

    public Object getValue()
    {
        return value;
    }

    public Icon getIcon()
    {
        return icon;
    }

    @Override
    public String toString()
    {
        // A null value shows as an empty string in the info rows.
        return value == null ? "" : value.toString();
    }
}
