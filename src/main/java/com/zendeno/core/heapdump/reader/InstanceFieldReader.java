/*
 * Reads instance records whose fields are stored as entries of a size byte, a field index short
 * and the value, ending at a size byte of zero or less. readFields walks the entries without
 * keeping values, skipping each one or passing object references to a deep size calculator.
 * loadFields stores each value in fieldValues at its field index. Both look fields up in the
 * class's full instance field list. When getMaxDepth is 20 or more, they check the stored size
 * against the field's own size and skip entries they cannot match, so the stream stays on the next
 * entry.
 */
package com.zendeno.core.heapdump.reader;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.InstanceDump;

import java.io.IOException;
import java.util.ArrayList;

public class InstanceFieldReader extends InstanceDump {
    //~ Constructors -------------------------------------------------------------------------------

    public InstanceFieldReader() {
        super(null, null);
    }

    //~ Methods ------------------------------------------------------------------------------------

    @Override
    protected void readFields(DeepSizeCalculator deepSizeCalculator) throws IOException {
        // Resetting fieldsLoaded marks the values as not yet loaded; identity keeps the position
        // of the first entry.
        fieldsLoaded = false;
        identity = dumpReader.getPosition();
        ArrayList fields = getClassDescriptor().getAllInstanceFields();
        // Because size is a signed byte, a stored value above 127 reads as negative and also ends
        // the loop.
        for (byte size = dumpReader.readByte(); size > 0; size = dumpReader.readByte()) {
            short index = dumpReader.readShort();
            try {
                FieldInfo info = (FieldInfo) fields.get(index);
                // the stored size is only checked from version 20 on
                if (dumpReader.getSource().getMaxDepth() < 20 || info.sizeOf(dumpReader.getPointerSize()) == size) {
                    if (deepSizeCalculator == null || !info.isObjectType()) {
                        // Without a calculator, or for primitive fields, the value is skipped;
                        // only object references reach the calculator, together with the field's
                        // referent flag.
                        info.skipValue(dumpReader);
                    } else {
                        deepSizeCalculator.visit(this, dumpReader.readPointer(), info
                                .isReferent());
                    }
                } else {
                    if (HeapDumpReader.debugHeapDump) {
                        System.err.println("error reading item 3: class: "
                                + getClassDescriptor().getClassName() + ", index: " + index
                                + ", count: " + fields.size() + ", size: " + size + ", position: "
                                + dumpReader.getPosition());
                        System.err.println(info);
                    }
                    // The value has not been read yet, so skipping the stored size moves straight
                    // to the next entry.
                    dumpReader.skipBytes(size);
                }
            } catch (IndexOutOfBoundsException e) {
                // An index outside the field list is fatal below 20 and is skipped by its stored
                // size otherwise.
                if (dumpReader.getSource().getMaxDepth() < 20) {
                    throw e;
                }
                if (HeapDumpReader.debugHeapDump) {
                    System.err.println("error reading item: class: "
                            + getClassDescriptor().getClassName() + ", index: " + index
                            + ", count: " + fields.size() + ", size: " + size + ", position: "
                            + dumpReader.getPosition());
                }
                dumpReader.skipBytes(size);
            } catch (RuntimeException e) {
                // An IndexOutOfBoundsException rethrown by the clause above does not reach this
                // clause, so only other runtime errors print the class and index here.
                System.err.println("class: " + getClassDescriptor().getClassName() + " index: " + index);
                throw e;
            }

        }
    }

    @Override
    protected void loadFields(DataInputStream2 markedStream) throws IOException {
        ArrayList fields = getClassDescriptor().getAllInstanceFields();
        byte size;
        while ((size = dumpReader.readByte()) > 0) {
            short index = dumpReader.readShort();
            try {
                FieldInfo info = (FieldInfo) fields.get(index);
                if (dumpReader.getSource().getMaxDepth() < 20 || info.sizeOf(dumpReader.getPointerSize()) == size) {
                    // fieldValues is padded with 0L up to the index: with two values and index 4,
                    // zeros are added at 2, 3 and 4, and then position 4 is replaced.
                    for (int i = fieldValues.size(); i < index + 1; i++) {
                        fieldValues.add(Long.valueOf(0L));
                    }
                    // Size and index come from dumpReader, while the value itself is read through
                    // markedStream.
                    fieldValues.set(index, info.readValue(markedStream));
                } else {
                    if (HeapDumpReader.debugHeapDump) {
                        System.err.println("error reading item 4: class: "
                                + getClassDescriptor().getClassName() + ", index: " + index
                                + ", count: " + fields.size() + ", size: " + size + ", position: "
                                + dumpReader.getPosition());
                        System.err.println(info);
                    }
                    dumpReader.skipBytes(size);
                }
            } catch (IndexOutOfBoundsException e) {
                if (dumpReader.getSource().getMaxDepth() >= 20) {
                    if (HeapDumpReader.debugHeapDump) {
                        System.err.println("error reading item 2: class: "
                                + getClassDescriptor().getClassName() + ", index: " + index
                                + ", count: " + fields.size());
                    }
                    dumpReader.skipBytes(size);
                } else {
                    throw e;
                }
            }
        }
        // After the entries, the list is padded to the full instance field count, so fields that
        // had no entry read as 0L.
        for (int i = fieldValues.size(); i < getClassDescriptor().getAllInstanceFields().size(); i++) {
            fieldValues.add(Long.valueOf(0L));
        }
    }
}
