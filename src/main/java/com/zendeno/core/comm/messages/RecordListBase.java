package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.ReferenceCount;

import java.util.List;

/**
 * Reply carrying reference counts.
 */
public abstract class RecordListBase extends BaseReply {

    private final List<ReferenceCount> records;

    protected RecordListBase(List<ReferenceCount> records) {
        // The given list is kept as is, shared with the caller.
        this.records = records;
    }

    public List<ReferenceCount> getRecords() {
        return records;
    }
}
