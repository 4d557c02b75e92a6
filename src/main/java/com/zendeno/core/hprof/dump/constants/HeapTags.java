/*
 * Sub-record tags inside a heap dump body: 0x01 to 0x08 and 0xFF mark GC roots, and 0x20 to 0x23
 * mark class, instance and array dumps.
 */
package com.zendeno.core.hprof.dump.constants;

/**
 * Constants used in heap dumps
 */
public interface HeapTags {
    int UNKNOWN = 0xFF;
    int JNI_GLOBAL = 0x01;
    int JNI_LOCAL = 0x02;
    int JAVA_FRAME = 0x03;
    int NATIVE_STACK = 0x04;
    int STICKY_CLASS = 0x05;
    int THREAD_BLOCK = 0x06;
    int MONITOR_USED = 0x07;
    int JAVA_FRAME_ALT = 0x08;

    int CLASS_DUMP = 0x20;
    int INSTANCE_DUMP = 0x21;
    int OBJECT_ARRAY_DUMP = 0x22;
    int PRIMITIVE_ARRAY_DUMP = 0x23;
}
