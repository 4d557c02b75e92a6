/*
 * Supplies the base record reader with an InstanceRecord, this package's HeapDumpRecordReader and
 * a FieldReaderFactory.
 */
package com.zendeno.core.heapdump2;

import com.zendeno.core.heap.AbstractRecordReader;
import com.zendeno.core.hprof.heap.FieldReaderFactory;
import com.zendeno.core.hprof.heap.InstanceRecord;

public class HeapDumpReaderConfig extends AbstractRecordReader {

    public HeapDumpReaderConfig() {
        super(new InstanceRecord(), new HeapDumpRecordReader(), new FieldReaderFactory());
    }
}
