package com.zendeno.core.heapdump;

/**
 * Order in which the objects of a data set are handed out.
 */
public enum SortOrder {
    /**
     * Objects come out in the order the data set holds them.
     */
    UNSORTED,
    RETAINED_SIZE,
    SHALLOW_SIZE,
    ALLOC_TIME_OLDEST_FIRST,
    ALLOC_TIME_NEWEST_FIRST
}
