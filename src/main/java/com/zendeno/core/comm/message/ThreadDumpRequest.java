/*
 * Requests a thread dump for one thread id, with flags choosing whether stacks and locks are
 * included. write emits type code 7, the id through writeId, the stacks flag and then the locks
 * flag. Reading is not supported.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;

import java.io.IOException;

public class ThreadDumpRequest extends Message {
    private static final int TYPE_CODE = 7;

    private Long threadId;
    private boolean includeStacks, includeLocks;

    public ThreadDumpRequest(int typeId, Long threadId, boolean includeStacks, boolean includeLocks) {
        super(typeId);
        this.threadId = threadId;
        this.includeStacks = includeStacks;
        this.includeLocks = includeLocks;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * The parent write emits nothing, so the type code is the first byte.
     */
    public void write(DataWriter out) throws IOException {
        super.write(out);

        out.writeByte(TYPE_CODE);
        out.writeId(threadId);
        out.writeBoolean(includeStacks);
        out.writeBoolean(includeLocks);
    }

    public Long getThreadId() {
        return threadId;
    }

    public boolean isIncludeStacks() {
        return includeStacks;
    }

    public boolean isIncludeLocks() {
        return includeLocks;
    }
}
