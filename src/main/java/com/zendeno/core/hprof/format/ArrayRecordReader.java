/*
 * Reads the instance records of the dump format, either walking a record for a size calculator or
 * loading its field values. readFields consumes the record in stream order: the identity, the id
 * count and ids, the mark flag, then non-object field values when marked. loadFields reads the
 * same layout from a separate stream and fills fieldValues in class field order, taking object
 * fields from the id list and other fields from the stream only when the record is marked.
 */
package com.zendeno.core.hprof.format;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.InstanceDump;
import com.zendeno.core.collection.base.map.ClassLookup;

import java.io.IOException;
import java.util.ArrayList;

public class ArrayRecordReader extends InstanceDump {
    public ArrayRecordReader(ClassLookup<ClassInfo> classMap) {
        super(classMap, null);
    }

    public ArrayRecordReader() {
        this(null);
    }

    @Override
    protected void readFields(DeepSizeCalculator calculator) throws IOException {
        fieldsLoaded = false;

        identity = dumpReader.readLong();

        // The element count also limits the field lookup, so it must not exceed the number of
        // object-typed instance fields.
        int count = dumpReader.readInt();
        if (calculator == null) {
            // Without a calculator the ids are skipped, at pointer-size bytes each.
            dumpReader.skipBytes(count * (dumpReader.getPointerSize()));
        } else {
            ArrayList<FieldInfo> objectFields = new ArrayList<>();
            for (FieldInfo field : getClassDescriptor().getAllInstanceFields()) {
                if (field.isObjectType()) {
                    objectFields.add(field);
                }
            }
            for (int i = 0; i < count; i++) {
                long objectId = dumpReader.readId();
                // The i-th id is paired with the i-th object-typed field, so the referent flag
                // follows the order of getAllInstanceFields.
                boolean referent = objectFields.get(i).isReferent();
                calculator.visit(this, objectId, referent);
            }
        }
        
        marked = dumpReader.readBoolean();
        // Non-object values are present only when the mark flag is set; they are skipped here,
        // since the calculator is given only the references.
        if (marked) {
            ArrayList<FieldInfo> allInstanceFields = getClassDescriptor().getAllInstanceFields();
            for (int i = 0; i < allInstanceFields.size(); i++) {
                FieldInfo field = allInstanceFields.get(i);
                if (!field.isObjectType()) {
                    field.skipValue(dumpReader);
                }
            }
        }
    }

    @Override
    protected void loadFields(DataInputStream2 stream) throws IOException {
        int refCount = stream.readInt();
        Long[] ids = new Long[refCount];
        for (int i = 0; i < refCount; i++) {
            ids[i] = stream.readId();
        }
        marked = stream.readBoolean();

        int idx = 0;
        for (FieldInfo field : getClassDescriptor().getAllInstanceFields()) {
            if (field.isObjectType()) {
                // Object fields take ids in list order, so the id count must cover every
                // object-typed field.
                fieldValues.add(ids[idx++]);
            } else {
                if (marked) {
                    fieldValues.add(field.readValue(stream));
                } else {
                    // Unmarked records carry no primitive values, so null fills the slot and keeps
                    // fieldValues aligned with the field list.
                    fieldValues.add(null);
                }
            }
        }
    }
}
