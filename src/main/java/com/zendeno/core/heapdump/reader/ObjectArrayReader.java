/*
 * Reads object array records as a list of references, each after a true boolean and ended by a
 * false one; other kinds read a size int and then go to the base reader. loadFields collects the
 * references as longs, while readArrayHeader hands them to a deep size calculator or skips them.
 */
package com.zendeno.core.heapdump.reader;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.hprof.heap.FieldReaderFactory;
import com.zendeno.core.heapdump.ObjectKind;

import java.io.IOException;

public class ObjectArrayReader extends FieldReaderFactory {
    //~ Methods ------------------------------------------------------------------------------------

    @Override
    protected void loadFields(DataInputStream2 markedStream) throws IOException {
        if (getKind() == ObjectKind.OBJECT_ARRAY) {
            while (dumpReader.readBoolean()) {
                fieldValues.add(Long.valueOf(dumpReader.readPointer()));
            }

        } else {
            super.loadFields(markedStream);
        }
    }

    @Override
    protected void readArrayHeader(DeepSizeCalculator calculator, boolean marked)
            throws IOException {
        if (getKind() == ObjectKind.OBJECT_ARRAY) {
            fieldsLoaded = false;
            identity = dumpReader.getPosition();
            // With no calculator and no mark, the element list is not read, so the position stays
            // at its start.
            if (calculator != null || marked) {
                while (dumpReader.readBoolean()) {
                    if (calculator != null) {
                        calculator.visit(this, dumpReader.readPointer(), false);
                    } else {
                        // Without a calculator each reference is skipped, its size taken from
                        // dumpReader.getPointerSize().
                        dumpReader.skipBytes(dumpReader.getPointerSize());
                    }
                }

            }
        } else {
            int size = dumpReader.readInt();

            // A size of zero or less keeps the shallowSize already set; the int is consumed either
            // way before the base reader continues.
            if (size > 0) {
                shallowSize = size;
            }
            super.readArrayHeader(calculator, marked);
        }
    }
}
