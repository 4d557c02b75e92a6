/*
 * Parses an array record whose header holds the object id (passed through sizeOf), a heap id, an
 * address, the shallow size and a depth, followed by an element block. readArrayHeader saves the
 * block position in identity. It then either reports object references to a visitor or skips the
 * element bytes. loadFields later reads the marker and count again and fills fieldValues.
 */
package com.zendeno.core.hprof.heap;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.ArrayRecord;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heap.HeapDumpReader;

import java.io.IOException;

/**
 * Array record read from the heap dump
 */
public class FieldReaderFactory extends ArrayRecord {
    public FieldReaderFactory() {
        super(null, null);
    }

    /**
     * Parse the array from the stream
     *
     * @param heapReader reader
     * @param visitor    fieldVisitor, may be null
     * @param fromStub   flag
     */
    @Override
    public void parse(HeapDumpReader heapReader, DeepSizeCalculator visitor, boolean fromStub) throws IOException {
        dumpReader = heapReader.getStore();
        objectId = heapReader.sizeOf(dumpReader.readPointer());
        heapId = dumpReader.readPointer();
        address = dumpReader.readPointer();
        shallowSize = dumpReader.readInt();
        depth = dumpReader.readInt();
        readArrayHeader(visitor, fromStub);
    }

    @Override
    protected void loadFields(DataInputStream2 in) throws IOException {
        // The kind must already be set before parse or loadFields runs; neither reads it from the
        // stream.
        final ObjectKind arrayType = getKind();
        marked = true;
        if (arrayType != ObjectKind.OBJECT_ARRAY) {
            // Object arrays always carry elements; for primitive arrays a boolean says whether
            // element data follows.
            marked = in.readBoolean();
        }

        // When the marker is false no elements are read, and fieldValues is left as it was.
        int blockSize = in.readInt();
        if (marked) {
            readElements(in, fieldValues, arrayType, blockSize);
        }
    }

    protected void readArrayHeader(DeepSizeCalculator visitor, boolean fromStub) throws IOException {
        fieldsLoaded = false;
        identity = dumpReader.getPosition();
        final ObjectKind arrayType = getKind();
        marked = true;
        if (arrayType != ObjectKind.OBJECT_ARRAY) {
            marked = dumpReader.readBoolean();
        }
        final int elements = dumpReader.readInt();
        if (marked) {
            // primitive arrays hold at most 10000 elements in the stream
            int blockSize = elements;
            // For example, a primitive array of 25000 elements has 10000 elements' bytes skipped,
            // while an object array of 25000 keeps all 25000 ids.
            if (blockSize > 10000) {
                if (arrayType != ObjectKind.OBJECT_ARRAY) {
                    blockSize = 10000;
                }
            }
            // Without a visitor, object arrays are skipped as well, as blockSize times elementSize
            // bytes.
            if (visitor != null && arrayType == ObjectKind.OBJECT_ARRAY) {
                for (int i = 0; i < blockSize; i++) {
                    visitor.visit(this, dumpReader.readPointer(), false);
                }
            } else {
                // skip
                dumpReader.skipBytes(blockSize * elementSize());
            }
        }
    }
}
