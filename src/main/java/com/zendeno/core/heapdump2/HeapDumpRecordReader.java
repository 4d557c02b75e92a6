/*
 * Reads instance records laid out as a marked flag, an int byte count of field data, and field
 * values in getAllInstanceFields order, where primitive values are present only when the record is
 * marked.
 */
package com.zendeno.core.heapdump2;

import com.zendeno.core.heapdump.InstanceDump;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;

import java.io.IOException;

public class HeapDumpRecordReader extends InstanceDump {

    public HeapDumpRecordReader() {
        super(null, null);
    }

    @Override
    protected void readFields(DeepSizeCalculator calculator) throws IOException {
        fieldsLoaded = false;
        // Identity is the position of the marked flag, that is, the start of this record's field
        // block.
        identity = dumpReader.getPosition();
        marked = dumpReader.readBoolean();
        int fieldSize = dumpReader.readInt();

        // Without a calculator the whole field block is skipped by its stored length, so the field
        // layout need not be walked.
        if (calculator == null) {
            dumpReader.skipBytes(fieldSize);
        } else {
            for (FieldInfo field : getClassDescriptor().getAllInstanceFields()) {
                if (field.isObjectType()) {
                    long id = dumpReader.readPointer();
                    calculator.visit(this, id, field.isReferent());
                } else {
                    // primitive values are only present for marked records
                    if (marked) {
                        field.skipValue(dumpReader);
                    }
                }
            }
        }
    }

    @Override
    protected void loadFields(DataInputStream2 input) throws IOException {
        marked = dumpReader.readBoolean();
        // The byte count is read only to move past it; loadFields walks every field instead.
        dumpReader.readInt();

        for (FieldInfo field : getClassDescriptor().getAllInstanceFields()) {
            if (marked || field.isObjectType()) {
                fieldValues.add(field.readValue(input));
            } else {
                // Null keeps fieldValues aligned index by index with getAllInstanceFields when an
                // unmarked record has no primitive value.
                fieldValues.add(null);
            }
        }
    }

}
