/*
 * Parses a class record: a header with the class id (passed through sizeOf), heap id, address,
 * shallow size and depth, then a body of loader id, instance byte count, interfaces, constants and
 * static field values. parse saves the body position in identity. Without a visitor it walks the
 * body to update the class's instance size and move past it. loadFields later reads the same body
 * into interfaces, constants and fieldValues. Static values follow the index order of
 * getStaticFields, so that list must be set before either pass.
 */
package com.zendeno.core.hprof.heap;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.IndexedReference;
import com.zendeno.core.heapdump.InterfaceReference;
import com.zendeno.core.heap.HeapDumpReader;

import java.io.IOException;

/**
 * Class record read from the heap dump
 */
public class InstanceRecord extends ClassDump {
    /**
     * Default constructor
     */
    public InstanceRecord() {
        super(null, null);
    }

    /**
     * Parse given record
     *
     * @param heapReader  reader
     * @param mapCache    visitor for references, may be null
     * @param onlyParents flag
     */
    @Override
    public void parse(HeapDumpReader heapReader, DeepSizeCalculator mapCache, boolean onlyParents) throws IOException {
        dumpReader = heapReader.getStore();
        objectId = heapReader.sizeOf(dumpReader.readPointer());
        heapId = dumpReader.readPointer();
        address = dumpReader.readPointer();
        shallowSize = dumpReader.readInt();
        depth = dumpReader.readInt();
        identity = dumpReader.getPosition();
        fieldsLoaded = false;
        if (mapCache == null) {
            readInstanceValues();
        } else {
            visitReferences(mapCache);
        }
    }

    private void readInstanceValues() throws IOException {
        // The class loader id is skipped here; loadFields reads it into classLoader.
        dumpReader.skipBytes(dumpReader.getPointerSize());
        int instanceBytes = dumpReader.readInt();
        // A count of zero or less leaves the class's recorded instance size unchanged.
        if (instanceBytes > 0) {
            getClassInfo().setInstanceBytes(instanceBytes);
        }
        int interfaceCount = dumpReader.readInt();
        dumpReader.skipBytes(interfaceCount * dumpReader.getPointerSize());
        // skip field constants
        while (dumpReader.readBoolean()) {
            // Each constant is preceded by a true flag and takes one id plus four bytes; a false
            // flag ends the list.
            dumpReader.skipBytes(dumpReader.getPointerSize() + 4);
        }

        // static field values
        marked = dumpReader.readBoolean();
        skipFieldValues();
    }

    @Override
    protected void loadFields(DataInputStream2 in) throws IOException {
        // Clearing first lets loadFields run again on the same record without duplicating entries.
        fieldValues.clear();
        constants.clear();
        interfaces.clear();

        classLoader.readFrom(in);
        final int blockSize = dumpReader.readInt();
        if (blockSize > 0) {
            getClassInfo().setInstanceBytes(blockSize);
        }

        int interfaceCount = dumpReader.readInt();
        for (int i = 0; i < interfaceCount; i++) {
            InterfaceReference instanceReference = new InterfaceReference();
            instanceReference.readFrom(in);
            interfaces.add(instanceReference);
        }

        // read field constants
        while (dumpReader.readBoolean()) {
            IndexedReference reference = new IndexedReference();
            reference.readFrom(in);
            constants.add(reference);
        }

        // read static field values
        marked = dumpReader.readBoolean();
        readFieldValues();
    }

    protected void readFieldValues() throws IOException {
        for (int i = 0; i < getClassInfo().getStaticFields().size(); i++) {
            FieldInfo field = getClassInfo().getStaticFields().get(i);
            // When the marker is false, only object-type statics have stored values, and
            // primitives get null placeholders to keep fieldValues aligned by index. For example,
            // with fields int a and Object b and a false marker, fieldValues becomes [null, value
            // of b].
            if (marked || field.isObjectType()) {
                fieldValues.add(field.readValue(dumpReader));
            } else {
                fieldValues.add(null);
            }
        }
    }

    protected void skipFieldValues() throws IOException {
        for (int i = 0; i < getClassInfo().getStaticFields().size(); i++) {
            FieldInfo field = getClassInfo().getStaticFields().get(i);
            // This uses the same test as readFieldValues, so both passes consume exactly the same
            // bytes.
            if (marked || field.isObjectType()) {
                field.skipValue(dumpReader);
            }
        }
    }
}
