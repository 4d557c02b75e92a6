package com.zendeno.frontend.views.hotspot;

import com.zendeno.core.comm.message.QueryOptions;
import com.zendeno.core.comm.messages.ComponentType;

/**
 * The two method-call hot spot types. They have no depth limit, always support thread statuses,
 * and have no component type.
 */
public enum HotSpotType implements QueryOptions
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

    public boolean hasStatuses()
    {
        return true;
    }

    /**
     * Only this constant merges filtered classes into the calling class.
     */
    public boolean isMergedToCallingClass()
    {
        return this == ADD_FILTERED_CLASSES_TO_CALLING_CLASS;
    }

    public ComponentType getComponentType()
    {
        return ComponentType.NONE;
    }


    // QueryOptions (what the hot spot requests send): the component type is the sort, filtered
    // classes merged into their calling class means "not include all", no depth limit.
    public ComponentType getSort()
    {
        return getComponentType();
    }

    public boolean isIncludeAll()
    {
        return !isMergedToCallingClass();
    }

    public boolean isCollapsed()
    {
        return false;
    }

    public int getDepth()
    {
        return getDepthLimit();
    }

    public boolean isTreeMode()
    {
        return getComponentType() == ComponentType.NONE;
    }
}
