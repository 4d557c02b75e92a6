/*
 * Extends the per-address statistics of ObjectStatsMessage with depth limits, an optional
 * call-tree filter and its entries, all appended after the statistics and limit. As with the
 * parent, setSources must be called before write.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.CallTreeNode.NodeValues;

import java.io.IOException;
import java.util.List;

public class ObjectReferenceMessage extends ObjectStatsMessage {

    private int maxDepth, minDepth;
    private CallTreeNode filter;
    List<NodeValues> entries;

    public ObjectReferenceMessage(int typeId, int limit, int minDepth, int maxDepth, CallTreeNode filter, List<NodeValues> entries) {
        super(typeId, limit);

        this.maxDepth = maxDepth;
        this.minDepth = minDepth;
        this.filter = filter;
        this.entries = entries;
    }

    public void write(DataWriter out) throws IOException {
        super.write(out);

        // maxDepth goes on the wire before minDepth, the reverse of the constructor's parameter
        // order.
        out.writeInt(maxDepth);
        out.writeInt(minDepth);

        // A null filter writes one zero byte, and null entries write a zero short count.
        if (filter == null) {
            out.writeByte(0);
        } else {
            filter.write(out);
        }

        if (entries == null) {
            out.writeShort(0);
        } else {
            out.writeShort(entries.size());
            for (NodeValues entry : entries) {
                entry.write(out);
            }
        }
    }
}
