/*
 * Outgoing request that packs a list of tagged ids with a session id and a count limit. writeTo
 * serializes it, and readFrom throws UnsupportedOperationException, so instances are only sent.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.heapdump.TaggedId;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class FilterBatchPacket implements Request {
    private List<TaggedId> items;
    private int sessionId;
    private int maxCount;

    private static final int DEFAULT_SESSION_ID = 12345;

    public FilterBatchPacket(List<TaggedId> items, int maxCount, int sessionId) {
        this.items = items;
        // A session id of 0 is replaced by 12345, so 0 is never written; any other value, negative
        // ones included, passes through unchanged.
        if (sessionId == 0) {
            sessionId = DEFAULT_SESSION_ID;
        }
        this.sessionId = sessionId;
        this.maxCount = maxCount;
    }

    public void readFrom(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void writeTo(DataWriter out) throws IOException {
        out.writeInt(sessionId);
        out.writeInt(maxCount);
        // Layout: session id int, maxCount int, item count via writeShort, then each TaggedId's
        // own encoding in list order.
        out.writeShort(items.size());
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            TaggedId taggedId = (TaggedId) iterator.next();
            taggedId.write(out);
        }
    }
}
