package com.zendeno.core.hprof.dump.constants;

/**
 * Record tags tell us what data follows
 */
public interface RecordTags {
    /**
     * Top-level record tags; the sub-records inside a heap dump use the HeapTags codes instead.
     */
    int STRING_IN_UTF8 = 0x01;
    int LOAD_CLASS = 0x02;
    int STACK_FRAME = 0x04;
    int HEAP_DUMP = 0x0C;
    int HEAP_DUMP_SEGMENT = 0x1C;
}
