package com.zendeno.core.hprof.dump.records;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.BasicNode;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.IndexedReference;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.HprofHeader;
import com.zendeno.core.hprof.HprofHeapReader;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Record containing class fields
 */
public class ClassDumpRecord extends ClassDump {
    /**
     * Create class record
     *
     * @param lookup class lookup
     */
    public ClassDumpRecord(ClassLookup<ClassInfo> lookup) {
        // The lookup may be null through the default constructor.
        super(lookup, null);
    }

    /**
     * Default constructor
     */
    public ClassDumpRecord() {
        this(null);
    }

    /**
     * Reads the fields from the hprof stream. If the heap sizer is non-null, the references in this record are noted in the index too
     *
     * @param heapReader  reader
     * @param heapSizer   sizer
     * @param onlyParents flag
     */
    @Override
    public void parse(HeapDumpReader heapReader, DeepSizeCalculator heapSizer, boolean onlyParents) throws IOException {
        dumpReader = heapReader.getStore();
        // The class id goes through heapReader.sizeOf before it is stored, and heapId is given the
        // same value.
        objectId = heapReader.sizeOf(dumpReader.readPointer());
        heapId = objectId;

        // Skips the 4-byte stack trace serial number.
        dumpReader.skipBytes(4);
        long superClassId = dumpReader.readPointer();
        getClassInfo().setSuperClassId(superClassId);
        classLoader = new BasicNode();
        classLoader.readFrom(dumpReader);
        // getPointerSize() is the width of one id, so this skips four ids.
        dumpReader.skipBytes(dumpReader.getPointerSize() * 4); // four further ids
        // The instance size int is read only to move past it.
        dumpReader.readInt();
        // Marks the start of the constant pool.
        identity = dumpReader.getPosition();
        fieldsLoaded = false;
        // With a sizer, only references are visited, so the field lists are not built in that
        // pass.
        if (heapSizer == null) {
            readStaticFields((HprofHeapReader) heapReader);
        } else {
            visitReferences(heapSizer);
        }
        // fixed size for class objects
        shallowSize = 320;
    }

    @Override
    public LoadClassRecord getClassInfo() {
        return (LoadClassRecord) super.getClassInfo();
    }

    /**
     * Reads a u2 entry count, then for each entry skips typeOffset bytes and a type byte, then
     * skips a value whose size depends on that type.
     */
    private void skipEntries(int typeOffset) throws IOException {
        final int count = dumpReader.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            dumpReader.skipBytes(typeOffset);
            int type = dumpReader.readUnsignedByte();
            final int valueSize = HprofHeader.sizeOfType(type, dumpReader);
            dumpReader.skipBytes(valueSize);
        }
    }

    private void readStaticFields(HprofHeapReader heapReader) throws IOException {
        // Constant pool entries start with a 2-byte index.
        skipEntries(2);
        final LoadClassRecord classInfo = getClassInfo();
        // Once the class info already holds field data, all descriptors are skipped and the stored
        // lists are kept.
        if (classInfo.hasFieldData()) {
            skipEntries(dumpReader.getPointerSize());

            // nonstatic fields - skip each type
            final int count = dumpReader.readUnsignedShort();
            // Each descriptor is one name id plus a one-byte type. With 8-byte ids, 3 fields take
            // 27 bytes.
            dumpReader.skipBytes(count * (dumpReader.getPointerSize() + 1));
        } else {
            // static fields
            int count = dumpReader.readUnsignedShort();
            ArrayList<FieldInfo> staticFields = new ArrayList<FieldInfo>(count);
            for (int i = 0; i < count; i++) {
                // Only the name and type are kept; the static value itself is skipped.
                String name = heapReader.getString(dumpReader.readPointer());
                int type = dumpReader.readUnsignedByte();
                FieldInfo field = new FieldInfo(classInfo, name, type);
                field.skipValue(dumpReader);
                staticFields.add(field);
            }

            // nonstatic fields
            int count2 = dumpReader.readUnsignedShort();
            ArrayList<FieldInfo> nonStatics = new ArrayList<FieldInfo>(count2);
            for (int i = 0; i < count2; i++) {
                String name = heapReader.getString(dumpReader.readPointer());
                int type = dumpReader.readUnsignedByte();
                FieldInfo field = new FieldInfo(classInfo, name, type);
                nonStatics.add(field);
            }
            classInfo.setFieldLists(staticFields, nonStatics);
        }
    }

    @Override
    protected void loadFields(DataInputStream2 in) throws IOException {
        // Clearing first stops a repeated load from appending a second copy of the values.
        fieldValues.clear();
        constants.clear();

        // entries of type 2 hold object references and are kept as constants
        int count = dumpReader.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            dumpReader.skipBytes(2);
            int type = dumpReader.readUnsignedByte();
            if (type == 2) {
                IndexedReference reference = new IndexedReference(dumpReader.readPointer());
                constants.add(reference);
            } else {
                // Non-reference constants are skipped by size, so constants holds only references.
                final int valueSize = HprofHeader.sizeOfType(type, dumpReader);
                dumpReader.skipBytes(valueSize);
            }
        }

        // static field values
        LoadClassRecord classInfo = getClassInfo();
        int count2 = dumpReader.readUnsignedShort();
        for (int i = 0; i < count2; i++) {
            dumpReader.skipBytes(dumpReader.getPointerSize() + 1); // skip name id and type
            // Values are matched to descriptors by index, so getStaticFields must be in dump
            // order, which is how readStaticFields builds it.
            FieldInfo field = classInfo.getStaticFields().get(i);
            fieldValues.add(field.readValue(dumpReader));
        }

        // nonstatic field descriptors
        int count3 = dumpReader.readUnsignedShort();
        // Skipping the descriptors leaves the reader at the end of the record.
        dumpReader.skipBytes(count3 * (dumpReader.getPointerSize() + 1)); // skip name id and type
    }
}
