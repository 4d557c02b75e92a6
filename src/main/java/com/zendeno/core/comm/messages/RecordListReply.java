package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.ReferenceCount;

import java.util.List;

/**
 * Counts of the references that point into a data set.
 */
public class RecordListReply extends RecordListBase {

    /**
     * Incoming references; the list is kept as given.
     */
    public RecordListReply(List<ReferenceCount> records) {
        super(records);
    }
}
