/*
 * Identifies a heap object by its kind and id, and derives a display label for it. getLabel builds
 * the label lazily through buildLabel and a class lookup, then caches it in the label field. It
 * rebuilds only while the cached text is missing or starts with "<unknown". The same kind-and-id
 * pair is what equals and hashCode compare, and what writeTo and readFrom put on and take off the
 * stream as a short code followed by an id.
 */
package com.zendeno.core.heapdump;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.session.BaseConnection;
import com.zendeno.core.collection.base.map.ClassLookup;

import java.io.IOException;

/**
 * A reference to a heap object
 */
public class HeapObjectRef implements Request {

    public HeapObjectRef() {
    }

    public HeapObjectRef(ObjectKind objectType, Long objectId) {
        this.kind = objectType;
        this.objectId = objectId;
    }

    /**
     * A reference to the instances of a class given by its name and id.
     */
    public HeapObjectRef(String label, Long objectId) {
        this(ObjectKind.INSTANCE_OF_CLASS, objectId);
        this.label = label;
    }

    /**
     * Copies kind and id only; the label is not carried over. A null argument leaves kind null and
     * id 0.
     */
    public HeapObjectRef(HeapObjectRef classInfoResponse) {
        if (classInfoResponse != null) {
            this.kind = classInfoResponse.getKind();
            this.objectId = classInfoResponse.getObjectId();
        }
    }

    public long getObjectId() {
        return this.objectId;
    }

    public ObjectKind getKind() {
        return this.kind;
    }

    public void setKind(ObjectKind value) {
        this.kind = value;
    }

    public void setObjectId(Long value) {
        this.objectId = value;
    }

    public Descriptor getDescriptor(Connection connection) {
        // The connection must be a BaseConnection, or the cast throws ClassCastException.
        BaseConnection session = (BaseConnection) connection;
        return session.getDescriptorOfKind(this.kind, this.objectId);
    }

    public String getLabel(ClassLookup<ClassInfo> classLookup) {
        // Rebuilds the label when none is cached or the cached one is a placeholder such as
        // "<unknown class>" from an earlier lookup miss. For INSTANCE_OF_CLASS this happens only
        // with a non-null lookup, because buildLabel calls lookup on it for that kind without a
        // null check.
        if ((this.label == null || this.label.startsWith("<unknown")) && (this.kind != ObjectKind.INSTANCE_OF_CLASS || classLookup != null)) {
            this.resolveLabel(classLookup);
        }

        return this.label;
    }

    public void resolveLabel(ClassLookup<ClassInfo> classLookup) {
        this.label = this.buildLabel(classLookup);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Kinds that are fixed width compare equal regardless of id. hashCode uses only the kind for
     * those, and only the id otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof HeapObjectRef) {
            // Both ids are primitive longs, so == compares their values.
            return ((HeapObjectRef) other).kind == this.kind && (this.kind.isFixedWidth() || ((HeapObjectRef) other).objectId == this.objectId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (this.kind != null && this.kind.isFixedWidth()) return this.kind.getCode();
        // Folds the high 32 bits of the id into the low ones; e.g. id 0x100000002 gives 1 ^ 2 = 3.
        return (int) (this.objectId ^ this.objectId >>> 32);
    }

    public void writeTo(DataWriter dataWriter) throws IOException {
        // Writes the kind as a short code, then the id; readFrom expects the same order.
        dataWriter.writeShort(this.kind.getCode());
        dataWriter.writeId(this.objectId);
    }

    public void readFrom(DataInputStream2 in) throws IOException {
        this.kind = ObjectKind.fromCode(in.readShort());
        this.objectId = in.readId();
    }

    public static void writeNull(DataWriter dataWriter) throws IOException {
        // Same layout as writeTo, with kind code 0 and id 0.
        dataWriter.writeShort(0);
        dataWriter.writeId(0L);
    }

    private String buildLabel(ClassLookup<ClassInfo> classLookup) {
        // Primitive arrays and Class objects have fixed labels; instances and object arrays need
        // the class lookup.
        switch (this.getKind()) {
            case BOOLEAN_ARRAY:
                return "boolean[ ]";
            case BYTE_ARRAY:
                return "byte[ ]";
            case CHAR_ARRAY:
                return "char[ ]";
            case DOUBLE_ARRAY:
                return "double[ ]";
            case FLOAT_ARRAY:
                return "float[ ]";
            case INT_ARRAY:
                return "int[ ]";
            case LONG_ARRAY:
                return "long[ ]";
            case SHORT_ARRAY:
                return "short[ ]";
            case CONCRETE_CLASS:
                return "java.lang.Class";
            case INSTANCE_OF_CLASS:
                ClassInfo classInfo = classLookup.lookup(this.getObjectId());
                String className;
                if (classInfo == null) {
                    className = "<unknown class>";
                } else {
                    className = classInfo.getDisplayName();
                }

                return className;
            case OBJECT_ARRAY:
                // Id 0 on an object array yields a generic class-array label without any lookup.
                if (this.objectId == 0L) return "<class>[ ]";

                // Unlike the INSTANCE_OF_CLASS branch, this one accepts a null lookup and reports
                // the element class as unknown.
                ClassInfo classInfo1 = classLookup == null ? null : classLookup.lookup(this.getObjectId());
                if (classInfo1 == null) return "<unknown class>[ ]";

                return classInfo1.getArrayDisplayName();
            default:
                return "<unknown type>";
        }
    }

    protected ObjectKind kind;
    protected long objectId;
    /**
     * Cached display text, set directly by the label constructor or setLabel, or filled in by
     * resolveLabel.
     */
    private String label;
}
