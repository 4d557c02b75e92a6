/*
 * Serializes, in a fixed order, an enable flag, a grouping scope, a set of ids, an optional
 * call-tree filter with its entries and a thread-status limit. Only writing is supported, and
 * after construction only the enabled flag can change.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.CallTreeNode.NodeValues;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class ConfigurationMessage implements Request {
    private boolean enabled;
    private GroupingMode scope;
    private Set<Long> ids;
    private CallTreeNode filter;
    private ThreadStatus2 limits;
    private List<NodeValues> filterEntries;

    public ConfigurationMessage(boolean enabled, GroupingMode scope, Set<Long> ids, CallTreeNode filter, List<NodeValues> filterEntries, ThreadStatus2 limits) {
        this.enabled = enabled;
        this.scope = scope;
        this.ids = ids;
        this.filter = filter;
        this.limits = limits;
        this.filterEntries = filterEntries;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * scope and limits are dereferenced without checks, so both must be non-null when write is
     * called.
     */
    public void write(DataWriter out) throws IOException {
        out.writeBoolean(enabled);
        out.writeInt(scope.getId());

        // Each collection is written as a short count followed by its elements; a null set writes
        // count 0, which cannot be told apart from an empty set.
        if (ids == null) {
            out.writeShort(0);
        } else {
            out.writeShort(ids.size());
            for (Long id : ids) {
                out.writeId(id);
            }
        }

        // A single zero byte stands in for a missing filter; otherwise the node writes itself.
        if (filter == null) {
            out.writeByte(0);
        } else {
            filter.write(out);
        }

        if (filterEntries == null) {
            out.writeShort(0);
        } else {
            out.writeShort(filterEntries.size());
            for (NodeValues entry : filterEntries) {
                entry.write(out);
            }
        }

        out.writeInt(limits.getId());
    }
}
