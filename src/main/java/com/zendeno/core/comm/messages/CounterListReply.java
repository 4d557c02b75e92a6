package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.IntPair;

import java.util.List;

/**
 * Allocation time histogram of a data set: pairs of time and count, the first one holding the
 * total count. A bucket size above zero means that times were grouped into buckets of that width.
 */
public class CounterListReply extends BaseReply {

    private final List<IntPair> items;
    private final int count;

    /**
     * Keeps the given list itself, so later changes to it show through getItems.
     */
    public CounterListReply(List<IntPair> items, int count) {
        this.items = items;
        this.count = count;
    }

    public List<IntPair> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }
}
