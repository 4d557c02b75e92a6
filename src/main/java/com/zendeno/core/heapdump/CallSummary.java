/*
 * Holds one method's timing summary together with a list of call edges. read fills methodId, total
 * and inherited from the stream, while calls and callCount are built only through addCall. Writing
 * throws, so instances are only ever read in.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class CallSummary implements Request {

    private Long methodId;
    private Collection<ReferenceEntry> calls = new ArrayList<ReferenceEntry>();
    private long total;
    private int callCount;
    private long inherited;
    private Object tag;

    public CallSummary() {
        super();
    }

    public CallSummary(Long methodId) {
        this.methodId = methodId;
    }

    public Long getMethodId() {
        return methodId;
    }


    public Collection<ReferenceEntry> getCalls() {
        return calls;
    }

    /**
     * Every call is kept in the list, but only calls whose target id equals methodId add their
     * count to callCount. With methodId null, nothing is counted.
     */
    public void addCall(ReferenceEntry call) {
        calls.add(call);
        if (call.getToId().equals(methodId))
            callCount += call.getCount();
    }

    public long getTotal() {
        return total;
    }

    
    public int getCallCount() {
        return callCount;
    }


    public long getInherited() {
        return inherited;
    }

    public Object getTag() {
        return tag;
    }

    
    public void setTag(Object tag) {
        this.tag = tag;
    }


    public void setInherited(long inherited) {
        this.inherited = inherited;
    }


    public void setTotal(long total) {
        this.total = total;
    }


    /**
     * Stream order is boxed id, then total, then inherited; calls and callCount are left as they
     * were.
     */
    public void read(DataInputStream2 in) throws IOException {
        methodId = in.readLongObject();
        total = in.readLong();
        inherited = in.readLong();
    }

    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        return methodId + ": total: " + total + ", inh: " + inherited + ", calls: " + callCount;
    }

}
