package com.zendeno.frontend.views.hotspot;

import com.zendeno.core.comm.message.QueryOptions;
import com.zendeno.core.comm.messages.ComponentType;

/**
 * A hot spot type as the hot spot requests send it: the method-call types (HotSpotType) and the
 * payload categories (HotSpotTreeNode). The component type is the sort, filtered classes merged
 * into their calling class means "not include all", no depth limit.
 */
public interface HotSpotOptions extends QueryOptions
{
    boolean hasStatuses();

    boolean isMergedToCallingClass();

    ComponentType getComponentType();

    default ComponentType getSort()
    {
        return getComponentType();
    }

    default boolean isIncludeAll()
    {
        // Merging filtered classes into the calling class and including all are always opposite
        // values of the same flag.
        return !isMergedToCallingClass();
    }

    default boolean isCollapsed()
    {
        return false;
    }

    default int getDepth()
    {
        // 0 means no depth limit.
        return 0;
    }

    default boolean isTreeMode()
    {
        // Only ComponentType.NONE gives tree mode; any other component type does not.
        return getComponentType() == ComponentType.NONE;
    }
}
