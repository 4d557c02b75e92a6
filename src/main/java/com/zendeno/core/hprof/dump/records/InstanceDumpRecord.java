/*
 * Parses an hprof instance record and can later load its field values from the same position.
 * parse reads the object id, skips four bytes, passes the next id through sizeOf into objectId and
 * then hands off to readFields. readFields saves the stream position in identity so loadFields can
 * come back to it. With a visitor it reports each object reference; without one it skips the whole
 * field block.
 */
package com.zendeno.core.hprof.dump.records;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.InstanceDump;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;

import java.io.IOException;

/**
 * Record containing instance fields
 */
public class InstanceDumpRecord extends InstanceDump {
    /**
     * Create instance record
     *
     * @param lookup class lookup
     */
    public InstanceDumpRecord(ClassLookup<ClassInfo> lookup) {
        super(lookup, null);
    }

    /**
     * Default constructor
     */
    public InstanceDumpRecord() {
        this(null);
    }

    /**
     * Parse the object from the hprof stream
     *
     * @param heapReader reader
     * @param visitor    fieldVisitor
     * @param fromStub   flag
     */
    @Override
    public void parse(HeapDumpReader heapReader, DeepSizeCalculator visitor, boolean fromStub) throws IOException {
        dumpReader = heapReader.getStore();
        heapId = dumpReader.readPointer();
        dumpReader.skipBytes(4);
        objectId = heapReader.sizeOf(dumpReader.readPointer());
        // The shallow size is the class's instance byte count, not the length of this record's
        // field block.
        shallowSize = getClassInfo().getInstanceBytes();
        readFields(visitor);
    }

    @Override
    protected void readFields(DeepSizeCalculator visitor) throws IOException {
        fieldsLoaded = false;
        identity = dumpReader.getPosition();
        if (visitor == null) {
            // The block length lets all field bytes be skipped in one step.
            final int fieldSize = dumpReader.readInt();
            dumpReader.skipBytes(fieldSize);
        } else {
            // The length is skipped because fields are walked one at a time. getAllInstanceFields
            // must list fields in the dump's byte order, or later reads fall out of step.
            dumpReader.skipBytes(4);
            for (FieldInfo field : getClassInfo().getAllInstanceFields()) {
                if (field.isObjectType()) {
                    // Only object fields are reported, and the field's referent flag is passed
                    // along; primitive values are skipped by their type width.
                    visitor.visit(this, dumpReader.readPointer(), field.isReferent());
                    continue;
                }
                field.skipValue(dumpReader);
            }
        }
    }

    @Override
    protected void loadFields(DataInputStream2 in) throws IOException {
        // Skips the field block length. The values are then read from in.
        dumpReader.skipBytes(4);
        // One value is appended per instance field, in class field order, so fieldValues lines up
        // by index with getAllInstanceFields.
        for (FieldInfo field : getClassInfo().getAllInstanceFields()) {
            fieldValues.add(field.readValue(in));
        }
    }
}
