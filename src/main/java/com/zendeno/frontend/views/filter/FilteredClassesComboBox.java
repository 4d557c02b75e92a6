/*
 * Combo box over the FilteredClassesHandling constants that also publishes the export option for
 * choosing between them. The Descriptor2 lists the allowed keys joined by '|', and selectByName
 * turns such a key back into a selection. The box itself shows display names.
 */
package com.zendeno.frontend.views.filter;

import com.zendeno.frontend.ui.Descriptor2;

import javax.swing.JComboBox;

public class FilteredClassesComboBox extends JComboBox
{
    public static final String filterKey = "filteredclasses";
    /**
     * The values string is built from the enum keys, e.g. "separately|addtocalling", so it follows
     * any change of the keys.
     */
    public static final Descriptor2 setting =
            new Descriptor2(
                    filterKey,
                    FilteredClassesHandling.FILTERED_CLASSES_SEPARATELY.getKey() + "|" + FilteredClassesHandling.ADD_FILTERED_CLASSES_TO_CALLING_CLASS.getKey(),
                    "Selects if filtered classes should be shown separately or be added to the calling class. The default value is to show filtered classes separately."
            );

    /** Another name of the export option of this combo box. */
    public static final Descriptor2 DESCRIPTOR = setting;

    public FilteredClassesComboBox()
    {
        super(FilteredClassesHandling.values());
    }

    public boolean selectByName(String name)
    {
        // A null name maps to FILTERED_CLASSES_SEPARATELY through fromKey. Only an unknown key
        // yields null, which leaves the selection unchanged, prints a message to stderr and
        // returns false.
        FilteredClassesHandling handling = FilteredClassesHandling.fromKey(name);
        if (handling == null) {
            System.err.println("Could not find filtered classes handling type with name \"" + name + "\"");
            return false;
        }
        else {
            setSelectedItem(handling);
            return true;
        }
    }

    public FilteredClassesHandling getHandling()
    {
        return (FilteredClassesHandling) getSelectedItem();
    }

    public void setHandling(FilteredClassesHandling f)
    {
        setSelectedItem(f);
    }

    public String getSelectedName()
    {
        // Gives the display name through toString, not the key that selectByName accepts.
        return getSelectedItem().toString();
    }
}
