package com.zendeno.core.hprof.dump.records;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.ArrayRecord;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.HprofHeader;
import com.zendeno.core.hprof.dump.constants.ArrayTypes;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;

import java.io.IOException;

/**
 * Dump for array instances
 */
public class ArrayDumpRecord extends ArrayRecord {
    /**
     * Creates an array record that is marked from the start
     */
    public ArrayDumpRecord() {
        super(null, null);
        // Records made here start out marked.
        marked = true;
    }

    @Override
    public void parse(HeapDumpReader heapReader, DeepSizeCalculator heapSizer, boolean onlyParents) throws IOException {
        dumpReader = heapReader.getStore();
        heapId = dumpReader.readPointer();
        // Skips the 4-byte stack trace serial number.
        dumpReader.skipBytes(4);
        readArrayBody(heapSizer);
    }

    protected void readArrayBody(DeepSizeCalculator heapSizer) throws IOException {
        fieldsLoaded = false;
        // This is the position of the element count, which loadFields reads first.
        identity = dumpReader.getPosition();
        final int elements = dumpReader.readInt();
        // kind must already be OBJECT_ARRAY for object arrays; otherwise a type byte is
        // read and sets it.
        if (kind == ObjectKind.OBJECT_ARRAY) {
            objectId = dumpReader.readPointer();
            if (heapSizer == null) {
                // Skips elements times the id width.
                dumpReader.skipBytes(dumpReader.getPointerSize() * elements);
            } else {
                for (int i = 0; i < elements; i++) {
                    heapSizer.visit(this, dumpReader.readPointer(), false);
                }
            }
        } else {
            objectId = 0L;
            kind = ArrayTypes.toArrayType(dumpReader.readUnsignedByte());
            // Computed as a long so large arrays cannot overflow int: 1,000,000 longs give
            // 8,000,000.
            final long mark = (long) elementSize() * elements;
            dumpReader.skipTo(mark);
        }
        // a header of a mark word (one id), a 4-byte class pointer and the length, 4-byte
        // references, aligned to 8 bytes
        shallowSize = (int) HprofHeader.alignUp((long) (kind == ObjectKind.OBJECT_ARRAY ? 4 : elementSize()) * elements + dumpReader.getIdSize() + 8L, 8L);
    }

    @Override
    protected void loadFields(DataInputStream2 in) throws IOException {
        final int elements = dumpReader.readInt();
        if (kind == ObjectKind.OBJECT_ARRAY) {
            objectId = dumpReader.readPointer();
        } else {
            objectId = 0L;
            kind = ArrayTypes.toArrayType(dumpReader.readUnsignedByte());
        }
        // readElements may read fewer than elements, and the rest is skipped so the reader ends
        // after the array.
        int read = readElements(in, fieldValues, kind, elements);
        if (elements > read) {
            final long mark = (long) elementSize() * (elements - read);
            dumpReader.skipTo(mark);
        }
    }
}
