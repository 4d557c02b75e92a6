/*
 * Reads the static field values of a class record. When getMaxDepth is 21 or more, the values
 * follow their length in bytes, which lets the reader check the layout against the class's fields
 * and skip blocks it cannot match.
 */
package com.zendeno.core.heapdump.reader;

import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.heap.InstanceRecord;
import com.zendeno.core.heapdump.FieldInfo;

import java.io.IOException;

public class StaticFieldReader extends InstanceRecord {
    //~ Methods ------------------------------------------------------------------------------------

    @Override
    protected void readFieldValues() throws IOException {
        if (dumpReader.getSource().getMaxDepth() >= 21) {
            int size = dumpReader.readInt();

            int count = 0;
            for (int i = 0; i < getClassDescriptor().getStaticFields().size(); i++) {
                FieldInfo info = getClassDescriptor().getStaticFields().get(i);
                // Unmarked classes store only object fields and marked ones store all of them, so
                // the expected length is the sum of sizeOf for those fields; object fields of size
                // 8 and 8 give 16 when unmarked.
                if (marked || info.isObjectType()) {
                    count += info.sizeOf(dumpReader.getPointerSize());
                }
            }
            if (count == size) {
                super.readFieldValues();
            } else {
                if (HeapDumpReader.debugHeapDump) {
                    System.err.println("Skipping static data of " + getClassDescriptor().getClassName());
                }
                // On a mismatch the block is skipped, and one null per static field keeps
                // fieldValues as long as the field list.
                dumpReader.skipBytes(size);
                for (int i = 0; i < getClassDescriptor().getStaticFields().size(); i++) {
                    fieldValues.add(null);
                }
            }
        } else {
            super.readFieldValues();
        }
    }

    @Override
    protected void skipFieldValues() throws IOException {
        if (dumpReader.getSource().getMaxDepth() >= 21) {
            int size = dumpReader.readInt();
            // The length prefix lets the values be skipped without consulting the field list.
            dumpReader.skipBytes(size);
        } else {
            super.skipFieldValues();
        }
    }
}
