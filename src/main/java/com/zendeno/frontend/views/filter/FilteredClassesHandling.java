/*
 * The two ways of treating filtered classes, each with a display name for the combo box and a
 * short key for export settings and lookup.
 */
package com.zendeno.frontend.views.filter;

public enum FilteredClassesHandling
{
    FILTERED_CLASSES_SEPARATELY("show separately ", "separately"),
    ADD_FILTERED_CLASSES_TO_CALLING_CLASS("add allocations to calling class ", "addtocalling");

    /**
     * Null maps to the default FILTERED_CLASSES_SEPARATELY. Otherwise keys are matched with
     * case-sensitive equals in declaration order, and no match returns null: "addtocalling" gives
     * ADD_FILTERED_CLASSES_TO_CALLING_CLASS, while "AddToCalling" gives null.
     */
    public static FilteredClassesHandling fromKey(String key)
    {
        if (key == null) {
            return FILTERED_CLASSES_SEPARATELY;
        }

        for (FilteredClassesHandling type: values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }

    private String displayName;
    private String key;

    private FilteredClassesHandling(String displayName, String key)
    {
        this.displayName = displayName;
        this.key = key;
    }


    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * The display name also serves as the combo box label.
     */
    public String toString()
    {
        return displayName;
    }

    public String getKey()
    {
        return key;
    }
}
