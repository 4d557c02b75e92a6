/*
 * Reads one GC root entry from the dump store. The tag byte becomes a ReferenceKind and the object
 * id follows. The trailing bytes, whose length depends on the root kind, are then skipped so the
 * reader ends at the next entry.
 */
package com.zendeno.core.hprof.dump.records;

import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.dump.constants.HeapTags;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.storage.DataReader;

import java.io.IOException;

/**
 * GC root entry of an hprof dump
 */
public class GcRootRecord extends ExtraRecord {
    @Override
    public void read(HeapDumpReader heapReader) throws IOException {
        DataReader reader = heapReader.getStore();
        // type must be set before rootPayloadSize runs, because the payload length is chosen from
        // it.
        type = toRootType(reader.readUnsignedByte());
        id = reader.readPointer();
        reader.skipBytes(rootPayloadSize(reader));
    }

    /**
     * Returns the bytes after the id. For example, a JNI global root carries one more id, so with
     * 8-byte ids 8 bytes are skipped.
     */
    private int rootPayloadSize(DataReader reader) {
        switch (type) {
            case JNI_GLOBAL:
                return reader.getPointerSize();
            case THREAD_BLOCK:
            case NATIVE_STACK:
                return 4;
            case JNI_LOCAL:
            case JAVA_FRAME:
                // toRootType has already folded JAVA_FRAME_ALT into JAVA_FRAME, so both frame tags
                // take this branch.
                return 8;
            case MONITOR_USED:
            case STICKY_CLASS:
            case UNKNOWN:
                return 0;
            default:
                throw new RuntimeException("unknown root type" + type);
        }
    }

    /**
     * Any tag not listed throws instead of yielding a kind.
     */
    private static ReferenceKind toRootType(int type) {
        switch (type) {
            case HeapTags.JNI_GLOBAL:
                return ReferenceKind.JNI_GLOBAL;
            case HeapTags.JNI_LOCAL:
                return ReferenceKind.JNI_LOCAL;
            case HeapTags.MONITOR_USED:
                return ReferenceKind.MONITOR_USED;
            case HeapTags.NATIVE_STACK:
                return ReferenceKind.NATIVE_STACK;
            case HeapTags.THREAD_BLOCK:
                return ReferenceKind.THREAD_BLOCK;
            case HeapTags.JAVA_FRAME:
            case HeapTags.JAVA_FRAME_ALT:
                return ReferenceKind.JAVA_FRAME;
            case HeapTags.STICKY_CLASS:
                return ReferenceKind.STICKY_CLASS;
            case HeapTags.UNKNOWN:
                return ReferenceKind.UNKNOWN;
        }
        throw new RuntimeException("root type not found " + type);
    }
}
