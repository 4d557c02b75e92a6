/*
 * Describes one field of a class in a heap snapshot: its name, JVM type signature and defining
 * class. A field is built either from a type code or by read, which falls back to the type code
 * when the stream carries no signature. The first signature character then drives readValue,
 * skipValue and sizeOf, which decode, skip or measure one field value. The referent flag marks the
 * referent field of java.lang.ref.Reference.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

/**
 * The basic information of a field.
 */
public class FieldInfo implements Request {

    /**
     * Type codes of field values
     */
    private static final int TYPE_OBJECT = 2;
    /**
     * signatureForType returns null for any code not listed here, such as 3.
     */
    private static final int TYPE_BOOLEAN = 4;
    private static final int TYPE_CHAR = 5;
    private static final int TYPE_FLOAT = 6;
    private static final int TYPE_DOUBLE = 7;
    private static final int TYPE_BYTE = 8;
    private static final int TYPE_SHORT = 9;
    private static final int TYPE_INT = 10;
    private static final int TYPE_LONG = 11;


    private String name;
    private String signature;
    private ClassInfo definingClass;

    private boolean isReferent;

    /**
     * Leaves name and signature unset until read fills them.
     */
    public FieldInfo(ClassInfo definingClass) {
        this.definingClass = definingClass;
    }

    public FieldInfo(ClassInfo definingClass, String name, int type) {
        this.definingClass = definingClass;
        this.name = name;
        signature = signatureForType(type);
        // Needs definingClass and name to be non-null, since both are dereferenced.
        computeReferentFlag();
    }

    private void computeReferentFlag() {
        // Flags only a field named referent declared directly on java.lang.ref.Reference; a
        // same-named field on a subclass is not flagged.
        isReferent = definingClass.getClassName().equals("java.lang.ref.Reference") && name.equals("referent");
    }


    /**
     * Gets the field's name.
     *
     * @return the field's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the field's signature.
     *
     * @return the field's signature..
     */
    public String getSignature() {
        return signature;
    }


    /**
     * Gets the defining class.
     */
    public ClassInfo getDefiningClass() {
        return definingClass;
    }


    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }


    /**
     * Reads name, signature, a type byte and an int that is discarded, in that order, then
     * computes the referent flag.
     */
    public void read(DataInputStream2 in) throws IOException {
        name = in.readUTF();
        signature = in.readUTF();
        byte type = in.readByte();

        // A missing or empty signature is derived from the type code, e.g. code 10 becomes I.
        if (signature == null || signature.length() == 0)
            signature = signatureForType(type);

        in.readInt();

        computeReferentFlag();
    }


    private String signatureForType(int type) {
        switch (type) {
            case TYPE_BOOLEAN:
                return "Z";

            case TYPE_BYTE:
                return "B";

            case TYPE_SHORT:
                return "S";

            case TYPE_INT:
                return "I";

            case TYPE_CHAR:
                return "C";

            case TYPE_FLOAT:
                return "F";

            case TYPE_DOUBLE:
                return "D";

            case TYPE_LONG:
                return "J";

            // Object fields get the minimal form "L;" so that their first character marks them as
            // references.
            case TYPE_OBJECT:
                return "L;";

            default:
                return null;
        }
    }


    public boolean isObjectType() {
        char c = signature.charAt(0);
        return c == 'L' || c == '[';
    }


    /**
     * Boxes the value according to the signature's first character; references come back as object
     * ids read with the stream's id encoding.
     */
    public Object readValue(DataInputStream2 in) throws IOException {
        switch (signature.charAt(0)) {
            case 'Z':
                return Boolean.valueOf(in.readBoolean());

            case 'B':
                return Byte.valueOf(in.readByte());

            case 'S':
                return Short.valueOf(in.readShort());

            case 'I':
                return in.readInt();

            case 'C':
                return Character.valueOf(in.readChar());

            case 'F':
                return Float.valueOf(in.readFloat());

            case 'D':
                return Double.valueOf(in.readDouble());

            case 'J':
                return in.readLong();

            case 'L':
            case '[':
                return in.readObjectId();

        }

        throw new IOException("unknown data type");
    }



    public void skipValue(DataInputStream2 in) throws IOException {
        // Skips exactly the value's width, using the stream's object id size for references, e.g.
        // 8 bytes for a long or a double.
        in.skipBytes(sizeOf(in.getObjectIdSize()));
    }

    public boolean isReferent() {
        return isReferent;
    }


    /**
     * Width in bytes of one value: boolean and byte 1, short and char 2, int and float 4, long and
     * double 8, and references refSize.
     */
    public int sizeOf(int refSize) {
        switch (signature.charAt(0)) {
            case 'Z':
            case 'B':
                return 1;

            case 'S':
            case 'C':
                return 2;

            case 'I':
            case 'F':
                return 4;

            case 'J':
            case 'D':
                return 8;

            case 'L':
            case '[':
                return refSize;
        }

        // Any other first character throws rather than guessing a width.
        throw new RuntimeException("unknown data type");
    }


    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Field");
        sb.append("{definingClass=").append(definingClass);
        sb.append(", signature='").append(signature).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
