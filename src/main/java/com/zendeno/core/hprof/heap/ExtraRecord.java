package com.zendeno.core.hprof.heap;

import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.storage.DataReader;

import java.io.IOException;

/**
 * Root entry of a heap dump
 */
public class ExtraRecord {
    protected ReferenceKind type;
    protected long id;
    /**
     * Only read() sets this; otherwise it stays 0.
     */
    private long size;

    /**
     * Base constructor is to be used by subclasses
     */
    public ExtraRecord() {}

    /**
     * Create a heap reference
     *
     * @param type type
     * @param id   id
     */
    public ExtraRecord(ReferenceKind type, long id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Parse fields from the dump
     *
     * @param heapReader reader
     */
    public void read(HeapDumpReader heapReader) throws IOException {
        DataReader reader = heapReader.getStore();
        // Layout: type byte, id, and a size id passed through sizeOf. GcRootRecord overrides this
        // with its own layout, which leaves size at 0.
        type = ReferenceKind.fromId(reader.readUnsignedByte());
        id = reader.readPointer();
        size = heapReader.sizeOf(reader.readPointer());
    }

    public ReferenceKind getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }
}
