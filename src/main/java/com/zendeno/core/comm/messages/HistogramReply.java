package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.ObjectSizeEntry;

import java.io.IOException;

/**
 * Recorded traces: the entries of all traces in one array and the index where each trace starts.
 */
public class HistogramReply extends BaseReply {

    /**
     * Makes the entries of the traces, whether they come from the agent or from a snapshot file.
     */
    public static class Factory {
        public ObjectSizeEntry create() {
            return new ObjectSizeEntry();
        }
    }

    /**
     * Static, so a factory set once applies to every reply read afterwards.
     */
    private static Factory factory = new Factory();

    private ObjectSizeEntry[] entries = new ObjectSizeEntry[0];
    private int[] indices = new int[0];

    public static Factory getFactory() {
        return factory;
    }

    /**
     * Lets the user of the traces make entries of its own kind.
     */
    public static void setFactory(Factory newFactory) {
        // Affects every later read in every reply, not only the current one.
        factory = newFactory;
    }

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        // A count comes first, then that many entries. A negative count fails on the allocation.
        entries = new ObjectSizeEntry[in.readInt()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = factory.create();
            entries[i].readFrom(in);
        }
        // The start indices follow as a counted list of their own, after all entries.
        indices = new int[in.readInt()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = in.readInt();
        }
    }

    public ObjectSizeEntry[] getEntries() {
        return entries;
    }

    public int[] getIndices() {
        return indices;
    }
}
