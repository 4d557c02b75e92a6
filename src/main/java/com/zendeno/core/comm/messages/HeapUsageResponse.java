package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.ClassHeapStats;

import java.util.Set;

/**
 * Instance counts and sizes of all classes on the heap.
 */
public class HeapUsageResponse extends EntrySetResponse {

    /**
     * Both getters return the same set.
     */
    public Set<ClassHeapStats> getHeapValues() {
        return getEntries();
    }

    public Set<ClassHeapStats> getLiveObjects() {
        return getEntries();
    }
}
