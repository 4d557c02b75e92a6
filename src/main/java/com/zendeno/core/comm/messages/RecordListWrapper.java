package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.ReferenceCount;

import java.util.List;

/**
 * Counts of the references that lead out of a data set.
 */
public class RecordListWrapper extends RecordListBase {

    /**
     * Outgoing references; the list is kept as given.
     */
    public RecordListWrapper(List<ReferenceCount> records) {
        super(records);
    }
}
