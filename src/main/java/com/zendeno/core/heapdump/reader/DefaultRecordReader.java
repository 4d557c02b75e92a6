/*
 * Wires the readers for static fields, instance fields and object arrays into the shared record
 * reader.
 */
package com.zendeno.core.heapdump.reader;

import com.zendeno.core.heap.AbstractRecordReader;

public class DefaultRecordReader extends AbstractRecordReader {
    //~ Constructors -------------------------------------------------------------------------------

    public DefaultRecordReader() {
        super(new StaticFieldReader(), new InstanceFieldReader(), new ObjectArrayReader());
    }
}
