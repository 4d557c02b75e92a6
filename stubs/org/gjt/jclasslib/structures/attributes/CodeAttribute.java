/* Stands in for jclasslib's CodeAttribute (the maker's, not to be used): a method's bytecode, exception table and nested attributes. */
package org.gjt.jclasslib.structures.attributes;

import org.gjt.jclasslib.structures.AttributeInfo;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

import java.io.DataInput;
import java.io.IOException;

public class CodeAttribute extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "Code";

    private int maxStack;
    private int maxLocals;
    private byte[] code;
    /**
     * Each exception table entry stays four raw ints with no getter, unlike jclasslib, which
     * exposes ExceptionTableEntry objects.
     */
    private int[][] exceptionTable;
    private AttributeInfo[] attributes;

    protected void readBody(DataInput in, int length) throws InvalidByteCodeException, IOException {
        maxStack = in.readUnsignedShort();
        maxLocals = in.readUnsignedShort();
        int codeLength = in.readInt();
        if (codeLength < 0 || codeLength > length) throw new InvalidByteCodeException("invalid code length " + codeLength);
        code = new byte[codeLength];
        in.readFully(code);
        exceptionTable = new int[in.readUnsignedShort()][];
        for (int i = 0; i < exceptionTable.length; i++) {
            exceptionTable[i] = new int[]{in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort()};
        }
        attributes = readNested(in, getClassFile());
    }

    public int getMaxStack() {
        return maxStack;
    }

    public int getMaxLocals() {
        return maxLocals;
    }

    public byte[] getCode() {
        return code;
    }

    public AttributeInfo[] getAttributes() {
        return attributes;
    }

    public AttributeInfo findAttribute(Class<?> type) {
        return findNested(attributes, type);
    }
}
