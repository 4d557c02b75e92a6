/*
 * Holds a pair of ids and a signed size delta between them, read either from the stream in
 * readFrom or from saved data in loadFrom. isNegative and getAbsoluteDelta split the delta into
 * direction and magnitude; e.g. -300 gives true and 300.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.primitive.LongLongHashMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Size diff entry, the sign of the delta tells the direction
 */
public class ObjectSizeEntry implements Request {

    public void readFrom(DataInputStream2 in) throws IOException {
        this.first = in.readId();
        this.second = in.readId();
        this.delta = in.readLong();
    }

    public long getFirst() {
        return this.first;
    }

    public long getSecond() {
        return this.second;
    }

    public boolean isNegative() {
        return this.delta < 0;
    }

    public long getAbsoluteDelta() {
        return this.delta < 0 ? -this.delta : this.delta;
    }

    public void writeTo(DataWriter dataWriter) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Both ids are translated through idMap, while the delta is taken as stored; does nothing when
     * dataInput is null.
     */
    public void loadFrom(DataInput dataInput, LongLongHashMap idMap, int zipArchiveVersion) throws IOException {
        if (dataInput == null) return;

        this.first = idMap.get(dataInput.readLong());
        this.second = idMap.get(dataInput.readLong());
        this.delta = dataInput.readLong();
    }

    public void saveTo(DataOutput output) throws IOException {
        // Writes first, second, then delta, the order loadFrom reads.
        output.writeLong(this.first);
        output.writeLong(this.second);
        output.writeLong(this.delta);
    }

    private long first;
    private long second;
    private long delta;
}
