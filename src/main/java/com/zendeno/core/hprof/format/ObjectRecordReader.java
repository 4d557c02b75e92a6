/*
 * Reads the class records of the dump. parse reads the fixed header into inherited fields, then
 * either skips the rest of the record or passes it to a size calculator. loadFields clears its
 * lists and reads the stored body from a stream in a fixed order: static field values, constants,
 * the class loader, then interfaces. readHeaderFields and readValues follow the same layout of an
 * id list followed by a mark flag.
 */
package com.zendeno.core.hprof.format;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.IndexedReference;
import com.zendeno.core.heapdump.InterfaceReference;
import com.zendeno.core.collection.base.map.ClassLookup;

import java.io.IOException;

public class ObjectRecordReader extends ClassDump {
    public ObjectRecordReader(ClassLookup<ClassInfo> classMap) {
        super(classMap, null);
    }

    public ObjectRecordReader() {
        this(null);
    }

    @Override
    public void parse(HeapDumpReader heapDumpReader, DeepSizeCalculator calculator, boolean debug) throws IOException {
        dumpReader = heapDumpReader.getStore();
        // The raw id read here is passed through sizeOf before it is stored as objectId.
        objectId = heapDumpReader.sizeOf(dumpReader.readId());
        heapId = dumpReader.readId();
        address = dumpReader.readId();
        shallowSize = dumpReader.readInt();
        depth = dumpReader.readInt();
        identity = dumpReader.readLong();
        fieldsLoaded = false;

        if (calculator == null) {
            skipRecord();
        } else {
            visitReferences(calculator);
        }
    }

    /**
     * The skip order follows the record layout: reference ids and marked static values, then
     * handle entries of one pointer plus four bytes each, one more pointer, then a counted list of
     * pointer-size values.
     */
    private void skipRecord() throws IOException {
        readHeaderFields();

        int handleCount = dumpReader.readInt();
        dumpReader.skipBytes(handleCount * (dumpReader.getPointerSize() + 4));

        dumpReader.skipBytes(dumpReader.getPointerSize());

        int fieldValueCount = dumpReader.readInt();
        dumpReader.skipBytes(fieldValueCount * dumpReader.getPointerSize());
    }

    private void readHeaderFields() throws IOException {
        int refCount = dumpReader.readInt();
        dumpReader.skipBytes(refCount * dumpReader.getPointerSize());

        marked = dumpReader.readBoolean();
        // Primitive static values follow only when the mark flag is set; object statics are in the
        // id list already skipped.
        if (marked) {
            for (FieldInfo field : getClassDescriptor().getStaticFields()) {
                if (!field.isObjectType()) {
                    field.skipValue(dumpReader);
                }
            }
        }
    }

    @Override
    protected void loadFields(DataInputStream2 stream) throws IOException {
        // Clearing first lets loadFields run again on the same object without duplicating entries.
        fieldValues.clear();
        constants.clear();
        interfaces.clear();

        // These calls must stay in this order, because each one consumes the next section of the
        // stream.
        readValues(stream);
        readHandles(stream);
        classLoader.read(stream);
        readStackFrames(stream);
    }

    private void readStackFrames(DataInputStream2 stream) throws IOException {
        int interfaceCount = stream.readInt();
        for (int i = 0; i < interfaceCount; i++) {
            InterfaceReference entry = new InterfaceReference();
            entry.read(stream);
            interfaces.add(entry);
        }
    }

    private void readHandles(DataInputStream2 stream) throws IOException {
        int constantCount = stream.readInt();
        for (int i = 0; i < constantCount; i++) {
            IndexedReference entry = new IndexedReference();
            entry.read(stream);
            constants.add(entry);
        }
    }

    private void readValues(DataInputStream2 stream) throws IOException {
        int refCount = stream.readInt();
        Long[] ids = new Long[refCount];
        for (int i = 0; i < refCount; i++) {
            ids[i] = stream.readId();
        }

        marked = stream.readBoolean();
        int idx = 0;
        // Static fields take ids in order, and unmarked primitive statics hold null, so
        // fieldValues lines up with getStaticFields.
        for (FieldInfo field : getClassDescriptor().getStaticFields()) {
            if (field.isObjectType()) {
                fieldValues.add(ids[idx++]);
            } else {
                if (marked) {
                    fieldValues.add(field.readValue(stream));
                } else {
                    fieldValues.add(null);
                }
            }
        }
    }
}
