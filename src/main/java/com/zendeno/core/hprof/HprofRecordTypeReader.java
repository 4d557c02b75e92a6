/*
 * Reads the one-byte tag of an HPROF heap dump sub-record and maps it to an object kind; the
 * constructor wires readers for class, instance and array records. Every primitive array tag
 * becomes BYTE_ARRAY whatever its element type, and any other tag throws.
 */
package com.zendeno.core.hprof;

import com.zendeno.core.heap.AbstractRecordReader;
import com.zendeno.core.hprof.dump.constants.HeapTags;
import com.zendeno.core.hprof.dump.records.ArrayDumpRecord;
import com.zendeno.core.hprof.dump.records.ClassDumpRecord;
import com.zendeno.core.hprof.dump.records.InstanceDumpRecord;
import com.zendeno.core.storage.DataReader;
import com.zendeno.core.heapdump.ObjectKind;

import java.io.IOException;

public class HprofRecordTypeReader extends AbstractRecordReader {
    //~ Constructors -------------------------------------------------------------------------------

    public HprofRecordTypeReader() {
        super(new ClassDumpRecord(), new InstanceDumpRecord(), new ArrayDumpRecord());
    }

    //~ Methods ------------------------------------------------------------------------------------

    @Override
    protected ObjectKind readType(DataReader reader) throws IOException {
        // Consumes the tag byte, so the record body follows at the new position.
        final int b = reader.readUnsignedByte();
        switch (b) {
            case HeapTags.CLASS_DUMP:
                return ObjectKind.CONCRETE_CLASS;
            case HeapTags.INSTANCE_DUMP:
                return ObjectKind.INSTANCE_OF_CLASS;
            case HeapTags.OBJECT_ARRAY_DUMP:
                return ObjectKind.OBJECT_ARRAY;
            case HeapTags.PRIMITIVE_ARRAY_DUMP:
                return ObjectKind.BYTE_ARRAY;
            default:
                throw new RuntimeException("unknown hprof dump type " + b);
        }
    }
}
