/*
 * Reads a descriptor id, a count and a value, and exposes them as a ProfilingValue. Its value and
 * total are the same number, and its line number is always 0.
 */
package com.zendeno.core.heapdump;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.session.BaseConnection;

import java.io.IOException;

public class ValueEntry implements Request, ProfilingValue {

    private Integer descriptorId;
    private int count;
    private long value;

    public void read(DataInputStream2 in) throws IOException {
        descriptorId = in.readInt();
        count = in.readInt();
        value = in.readLong();
    }

    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }

    public Integer getDescriptorId() {
        return descriptorId;
    }

    /**
     * Looks up the descriptor through the connection, which must be a BaseConnection for the cast
     * to succeed.
     */
    public Descriptor getDescriptor(Connection connection) {
        return ((BaseConnection) connection).getPayloadDescriptor(descriptorId);
    }

    public short getLineNumber() {
        return 0;
    }

    public long getValue() {
        return getTotal();
    }

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return value;
    }

    public String toString() {
        return descriptorId + ": " + value + ", " + count;
    }

	/**
	 * Sorts in descending order of value: comparing 5 with 3 returns -1, so the larger entry comes
	 * first.
	 */
	public int compareTo(ProfilingValue o) {
		final long v = o.getValue();
		return getValue() < v ? 1 : getValue() > v ? -1 : 0;
	}

}
