package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

/**
 * The wire order is removeUnreferenced, retainedSizes, selectRecorded, recordPrimitive, dump,
 * snapshotRestored, which differs from the constructor's order.
 */
public class FlagsMessage implements Request {
    private boolean removeUnreferenced, selectRecorded, recordPrimitive, retainedSizes, dump, snapshotRestored;

    public FlagsMessage(boolean removeUnreferenced, boolean selectRecorded, boolean recordPrimitive, boolean retainedSizes, boolean dump) {
        this.removeUnreferenced = removeUnreferenced;
        this.selectRecorded = selectRecorded;
        this.recordPrimitive = recordPrimitive;        
        this.dump = dump;                
        this.retainedSizes = retainedSizes;
    }

    /**
     * snapshotRestored is not set by the constructor and is false unless this setter is called.
     */
    public void setSnapshotRestored(boolean snapshotRestored) {
        this.snapshotRestored = snapshotRestored;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        out.writeBoolean(removeUnreferenced);
        out.writeBoolean(retainedSizes);
        out.writeBoolean(selectRecorded);
        out.writeBoolean(recordPrimitive);
        out.writeBoolean(dump);                                
        out.writeBoolean(snapshotRestored);
    }
}
