package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.ClassHeapStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance counts and sizes per class of a heap dump data set.
 */
public class ClassStatsReply extends BaseReply {

    /**
     * Not read from the stream; callers fill this list through the getter.
     */
    private final List<ClassHeapStats> elements = new ArrayList<ClassHeapStats>();

    public List<ClassHeapStats> getElements() {
        return elements;
    }
}
