/* Stands in for jclasslib's MethodInfo (the maker's, not to be used): a method of a class file (also used for fields). */
package org.gjt.jclasslib.structures;

import java.io.DataInput;
import java.io.IOException;

public class MethodInfo {
    private final ClassFile classFile;
    private int accessFlags;
    private int nameIndex;
    private int descriptorIndex;
    private AttributeInfo[] attributes;

    MethodInfo(ClassFile classFile) {
        this.classFile = classFile;
    }

    void read(DataInput in) throws InvalidByteCodeException, IOException {
        accessFlags = in.readUnsignedShort();
        nameIndex = in.readUnsignedShort();
        descriptorIndex = in.readUnsignedShort();
        attributes = AttributeInfo.readAttributes(in, classFile);
    }

    public ClassFile getClassFile() {
        return classFile;
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public String getName() throws InvalidByteCodeException {
        return classFile.getConstantPoolUtf8Entry(nameIndex);
    }

    public String getDescriptor() throws InvalidByteCodeException {
        return classFile.getConstantPoolUtf8Entry(descriptorIndex);
    }

    public AttributeInfo[] getAttributes() {
        return attributes;
    }

    public AttributeInfo findAttribute(Class<?> type) {
        return AttributeInfo.find(attributes, type);
    }
}
