/*
 * The two built-in hot spot choices, both for method calls, differing only in whether filtered
 * classes are merged into the calling class.
 */
package com.zendeno.frontend.views.hotspot;

import com.zendeno.core.comm.messages.ComponentType;

public enum HotSpotType implements HotSpotOptions
{
    FILTERED_CLASSES_SEPARATELY("Method calls (show filtered classes separately) "),
    ADD_FILTERED_CLASSES_TO_CALLING_CLASS("Method calls (add filtered classes to calling class) ");

    private String displayName;

    private HotSpotType(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String toString()
    {
        return displayName;
    }

    public int getDepthLimit()
    {
        return 0;
    }

    /**
     * Both constants report statuses, so selecting either one makes HotSpotTypeComboBox.applyTo
     * call useStatuses.
     */
    public boolean hasStatuses()
    {
        return true;
    }

    /**
     * Only the merged constant returns true, whereas HotSpotTreeNode always returns false here.
     */
    public boolean isMergedToCallingClass()
    {
        return this == ADD_FILTERED_CLASSES_TO_CALLING_CLASS;
    }

    public ComponentType getComponentType()
    {
        return ComponentType.NONE;
    }

}
