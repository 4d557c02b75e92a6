/*
 * Reads one heap record by taking an unsigned-byte tag from the reader's store, mapping it to an
 * ObjectKind and handing parsing to one of three HeapItem instances supplied at construction. The
 * chosen instance is rebound to the class lookup, marked according to the reader's eager flag,
 * then parses the rest of the record. The same three instances are reused, so the item returned by
 * one readRecord call is the same object a later call of the same kind reparses.
 */
package com.zendeno.core.heap;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.storage.DataReader;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.heapdump.ArrayRecord;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.InstanceDump;
import com.zendeno.core.heapdump.ObjectKind;

import java.io.IOException;

public abstract class AbstractRecordReader
{
    private ClassDump concreteReader;
    private InstanceDump instanceReader;
    private ArrayRecord arrayReader;

    protected AbstractRecordReader(ClassDump concreteReader,
                                   InstanceDump instanceReader,
                                   ArrayRecord arrayReader)
    {
        this.concreteReader = concreteReader;
        this.instanceReader = instanceReader;
        this.arrayReader = arrayReader;
    }

    public HeapItem readRecord(HeapDumpReader reader,
                               ClassLookup<ClassInfo> classLookup,
                               DeepSizeCalculator deepSizeCalculator, boolean readFields) throws IOException
    {
        final ObjectKind type = readType(reader.getStore());
        HeapItem record;
        switch (type)
        {
            case CONCRETE_CLASS:
                record = concreteReader;
                break;
            case INSTANCE_OF_CLASS:
                record = instanceReader;
                break;
            // Every kind other than the two class kinds goes to the array reader, which is told
            // the exact kind before parsing.
            default:
                record = arrayReader;
                arrayReader.setKind(type);
                break;
        }
        record.rebind(classLookup);
        record.setMarked(reader.isEager());
        record.parse(reader, deepSizeCalculator, readFields);
        return record;
    }

    protected ObjectKind readType(DataReader in) throws IOException
    {
        return ObjectKind.fromCode(readTag(in));
    }

    protected short readTag(DataReader in) throws IOException
    {
        // The unsigned byte lies in 0 to 255, so the short holds it without sign loss.
        return (short) in.readUnsignedByte();
    }
}
