/*
 * Reads a timestamp and the field or element values of one object. The object kind and a class id
 * come first, and the class is looked up through the resolver given to the constructor. For the
 * two class kinds, values are read field by field from the class layout. For any other kind, a
 * length-prefixed array is read. values stays null when the stream says there is no object data.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.ArrayRecord;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.ObjectKind;

import java.io.IOException;
import java.util.ArrayList;

public class TimedValuesResponse extends BaseReply {

    private long timestamp;
    private ArrayList<Object> values;
    private ClassLookup<ClassInfo> resolver;

    public TimedValuesResponse(ClassLookup<ClassInfo> resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

    @Override
    public boolean hasCallTree() {
        return false;
    }

    @Override
    public void read(DataInputStream2 input) throws IOException {
        super.read(input);

        timestamp = input.readCompactLong();

        ObjectKind kind = ObjectKind.fromCode(input.readInt());
        // The class id is read for every kind, which keeps the stream aligned, but classInfo is
        // used only by the two class kinds.
        ClassInfo classInfo = resolver.getById(input.readCompactLong());
        boolean haveObjectData = input.readBoolean();
        if (haveObjectData) {
            values = new ArrayList<Object>();
            if (kind == ObjectKind.CONCRETE_CLASS || kind == ObjectKind.INSTANCE_OF_CLASS) {
                // CONCRETE_CLASS reads the static fields and INSTANCE_OF_CLASS reads all instance
                // fields.
                ArrayList<FieldInfo> fields = (kind == ObjectKind.CONCRETE_CLASS ? classInfo.getStaticFields() : classInfo.getAllInstanceFields());
                for (FieldInfo fieldInfo : fields) {
                    // Fields whose isObjectType is true are not read at all. The stream therefore
                    // holds only the other fields, and values lines up with them in field order.
                    if (!fieldInfo.isObjectType())
                        values.add(fieldInfo.readValue(input));
                }
            } else {
                int arrayLength = input.readInt();
                ArrayRecord.readElements(input, values, kind, arrayLength);
            }
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<Object> getValues() {
        return values;
    }

}
