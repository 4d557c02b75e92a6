/*
 * Binds the object and array record readers and a field reader factory to the shared record-reader
 * base, and reads each record tag as a two-byte short.
 */
package com.zendeno.core.hprof.format;

import com.zendeno.core.heap.AbstractRecordReader;
import com.zendeno.core.storage.DataReader;
import com.zendeno.core.hprof.heap.FieldReaderFactory;

public class DumpFormat extends AbstractRecordReader {
    public DumpFormat() {
        super(new ObjectRecordReader(), new ArrayRecordReader(), new FieldReaderFactory());
    }

    @Override
    protected short readTag(DataReader dataReader) {
        return dataReader.readShort();
    }
}
