package com.zendeno.api.platform.structures;

/**
 * A thread of the profiled VM.
 */
public interface ThreadInfo {

    /**
     * The id is a boxed Long, so compare ids with equals, not ==.
     */
    Long getThreadId();

    String getThreadName();

    String getGroupName();
}
