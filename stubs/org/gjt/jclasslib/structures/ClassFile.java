/*
 * Stands in for jclasslib's ClassFile (the maker's, not to be used): a parsed class file (JVM specification,
 * chapter 4): its constant pool, access flags, this and super class, interfaces, fields, methods and attributes.
 */
package org.gjt.jclasslib.structures;

import java.io.DataInput;
import java.io.IOException;

public class ClassFile {
    public static final int MAGIC_NUMBER = 0xCAFEBABE;

    private static final int CONSTANT_UTF8 = 1, CONSTANT_INTEGER = 3, CONSTANT_FLOAT = 4, CONSTANT_LONG = 5,
            CONSTANT_DOUBLE = 6, CONSTANT_CLASS = 7, CONSTANT_STRING = 8, CONSTANT_FIELDREF = 9,
            CONSTANT_METHODREF = 10, CONSTANT_INTERFACE_METHODREF = 11, CONSTANT_NAME_AND_TYPE = 12,
            CONSTANT_METHOD_HANDLE = 15, CONSTANT_METHOD_TYPE = 16, CONSTANT_DYNAMIC = 17,
            CONSTANT_INVOKE_DYNAMIC = 18, CONSTANT_MODULE = 19, CONSTANT_PACKAGE = 20;

    private int minorVersion;
    private int majorVersion;
    /**
     * The constant pool is kept as parallel tag, value and reference arrays here, not as
     * jclasslib's CPInfo entry objects.
     */
    private int[] tags;
    private Object[] values;
    private int[][] references;
    private int accessFlags;
    private int thisClass;
    private int superClass;
    private int[] interfaces;
    private MethodInfo[] fields;
    private MethodInfo[] methods;
    private AttributeInfo[] attributes;

    public void read(DataInput in) throws InvalidByteCodeException, IOException {
        if (in.readInt() != MAGIC_NUMBER) throw new InvalidByteCodeException("invalid magic number");
        minorVersion = in.readUnsignedShort();
        majorVersion = in.readUnsignedShort();
        readConstantPool(in);
        accessFlags = in.readUnsignedShort();
        thisClass = in.readUnsignedShort();
        superClass = in.readUnsignedShort();
        interfaces = new int[in.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++) interfaces[i] = in.readUnsignedShort();
        // Fields are read as MethodInfo in this stub, while jclasslib reads them into its
        // FieldInfo class.
        fields = readMembers(in);
        methods = readMembers(in);
        attributes = AttributeInfo.readAttributes(in, this);
    }

    private MethodInfo[] readMembers(DataInput in) throws InvalidByteCodeException, IOException {
        MethodInfo[] members = new MethodInfo[in.readUnsignedShort()];
        for (int i = 0; i < members.length; i++) {
            members[i] = new MethodInfo(this);
            members[i].read(in);
        }
        return members;
    }

    private void readConstantPool(DataInput in) throws InvalidByteCodeException, IOException {
        int count = in.readUnsignedShort();
        tags = new int[count];
        values = new Object[count];
        references = new int[count][];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            tags[i] = tag;
            switch (tag) {
                case CONSTANT_UTF8:
                    values[i] = in.readUTF();
                    break;
                case CONSTANT_INTEGER:
                    values[i] = in.readInt();
                    break;
                case CONSTANT_FLOAT:
                    values[i] = in.readFloat();
                    break;
                case CONSTANT_LONG:
                    values[i] = in.readLong();
                    i++;
                    break;
                case CONSTANT_DOUBLE:
                    values[i] = in.readDouble();
                    i++;
                    break;
                case CONSTANT_CLASS:
                case CONSTANT_STRING:
                case CONSTANT_METHOD_TYPE:
                case CONSTANT_MODULE:
                case CONSTANT_PACKAGE:
                    references[i] = new int[]{in.readUnsignedShort()};
                    break;
                case CONSTANT_FIELDREF:
                case CONSTANT_METHODREF:
                case CONSTANT_INTERFACE_METHODREF:
                case CONSTANT_NAME_AND_TYPE:
                case CONSTANT_DYNAMIC:
                case CONSTANT_INVOKE_DYNAMIC:
                    references[i] = new int[]{in.readUnsignedShort(), in.readUnsignedShort()};
                    break;
                case CONSTANT_METHOD_HANDLE:
                    references[i] = new int[]{in.readUnsignedByte(), in.readUnsignedShort()};
                    break;
                default:
                    throw new InvalidByteCodeException("invalid constant pool tag " + tag + " at index " + i);
            }
        }
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public int getThisClass() {
        return thisClass;
    }

    public int getSuperClass() {
        return superClass;
    }

    public int[] getInterfaces() {
        return interfaces;
    }

    public MethodInfo[] getFields() {
        return fields;
    }

    public MethodInfo[] getMethods() {
        return methods;
    }

    public AttributeInfo[] getAttributes() {
        return attributes;
    }

    public AttributeInfo findAttribute(Class<?> type) {
        return AttributeInfo.find(attributes, type);
    }

    /** The class name in internal form (a/b/C). */
    public String getThisClassName() throws InvalidByteCodeException {
        return getConstantPoolEntryName(thisClass);
    }

    /** The super class name in internal form, or null for java/lang/Object. */
    public String getSuperClassName() throws InvalidByteCodeException {
        return getConstantPoolEntryName(superClass);
    }

    public int getConstantPoolCount() {
        return tags.length;
    }

    public int getConstantPoolTag(int index) throws InvalidByteCodeException {
        checkIndex(index);
        return tags[index];
    }

    public String getConstantPoolUtf8Entry(int index) throws InvalidByteCodeException {
        checkIndex(index);
        if (tags[index] != CONSTANT_UTF8) throw new InvalidByteCodeException("constant pool entry " + index + " is not a UTF8 entry");
        return (String) values[index];
    }

    /**
     * The text an entry stands for: a UTF8 entry's string, a class's name, a member reference as class.name,
     * a number's value; null for index 0 (no entry).
     */
    public String getConstantPoolEntryName(int index) throws InvalidByteCodeException {
        if (index == 0) return null;
        checkIndex(index);
        int[] refs = references[index];
        switch (tags[index]) {
            case CONSTANT_UTF8:
                return (String) values[index];
            case CONSTANT_INTEGER:
            case CONSTANT_FLOAT:
            case CONSTANT_LONG:
            case CONSTANT_DOUBLE:
                return String.valueOf(values[index]);
            case CONSTANT_CLASS:
            case CONSTANT_STRING:
            case CONSTANT_METHOD_TYPE:
            case CONSTANT_MODULE:
            case CONSTANT_PACKAGE:
                return getConstantPoolUtf8Entry(refs[0]);
            case CONSTANT_NAME_AND_TYPE:
                return getConstantPoolUtf8Entry(refs[0]);
            case CONSTANT_FIELDREF:
            case CONSTANT_METHODREF:
            case CONSTANT_INTERFACE_METHODREF:
                return getConstantPoolEntryName(refs[0]) + "." + getConstantPoolEntryName(refs[1]);
            case CONSTANT_DYNAMIC:
            case CONSTANT_INVOKE_DYNAMIC:
                return getConstantPoolEntryName(refs[1]);
            case CONSTANT_METHOD_HANDLE:
                return getConstantPoolEntryName(refs[1]);
            default:
                throw new InvalidByteCodeException("invalid constant pool entry " + index);
        }
    }

    private void checkIndex(int index) throws InvalidByteCodeException {
        if (index <= 0 || index >= tags.length || tags[index] == 0) {
            throw new InvalidByteCodeException("invalid constant pool index " + index);
        }
    }
}
