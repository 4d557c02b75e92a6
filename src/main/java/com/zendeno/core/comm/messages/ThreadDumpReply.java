package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.CallSummary;
import com.zendeno.core.heapdump.ReferenceEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The graph of method calls around one method: the methods by id and the calls between them.
 */
public class ThreadDumpReply extends CompressedReply {

    private final Map<Long, CallSummary> methods = new LinkedHashMap<Long, CallSummary>();
    private final List<ReferenceEntry> calls = new ArrayList<ReferenceEntry>();

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        while (in.readBoolean()) {
            CallSummary method = new CallSummary();
            method.read(in);
            // Keyed by method id in arrival order. A repeated id replaces the earlier summary.
            methods.put(method.getMethodId(), method);
        }
        // Calls follow all methods, so both ends of a call can be looked up.
        while (in.readBoolean()) {
            ReferenceEntry call = new ReferenceEntry();
            call.readFrom(in);
            // Every call is kept here, even when neither end is a known method.
            calls.add(call);
            // each summary holds the calls of its method and the calls to it
            CallSummary caller = methods.get(call.getFromId());
            if (caller != null) {
                caller.addCall(call);
            }
            CallSummary callee = methods.get(call.getToId());
            // A method calling itself gets the call once, not twice.
            if (callee != null && callee != caller) {
                callee.addCall(call);
            }
        }
    }

    public List<ReferenceEntry> getCalls() {
        return calls;
    }

    public Map<Long, CallSummary> getMethodsById() {
        return methods;
    }
}
