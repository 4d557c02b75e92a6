/*
 * Stands in for jclasslib's AttributeInfo (the maker's, not to be used): an attribute of a class, field, method or
 * Code attribute. The known kinds are parsed into their own classes; others keep their bytes.
 */
package org.gjt.jclasslib.structures;

import org.gjt.jclasslib.structures.attributes.CodeAttribute;
import org.gjt.jclasslib.structures.attributes.InnerClassesAttribute;
import org.gjt.jclasslib.structures.attributes.LineNumberTableAttribute;
import org.gjt.jclasslib.structures.attributes.SourceFileAttribute;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public class AttributeInfo {
    private ClassFile classFile;
    private int attributeNameIndex;
    private byte[] info;

    public ClassFile getClassFile() {
        return classFile;
    }

    public int getAttributeNameIndex() {
        return attributeNameIndex;
    }

    public String getName() throws InvalidByteCodeException {
        return classFile.getConstantPoolUtf8Entry(attributeNameIndex);
    }

    /** The raw bytes, for an attribute of a kind that isn't parsed. */
    public byte[] getInfo() {
        return info;
    }

    /** Reads the body (after the length) of an attribute of this kind. */
    protected void readBody(DataInput in, int length) throws InvalidByteCodeException, IOException {
        info = new byte[length];
        in.readFully(info);
    }

    static AttributeInfo[] readAttributes(DataInput in, ClassFile classFile) throws InvalidByteCodeException, IOException {
        AttributeInfo[] attributes = new AttributeInfo[in.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++) attributes[i] = read(in, classFile);
        return attributes;
    }

    private static AttributeInfo read(DataInput in, ClassFile classFile) throws InvalidByteCodeException, IOException {
        int nameIndex = in.readUnsignedShort();
        int length = in.readInt();
        if (length < 0) throw new InvalidByteCodeException("invalid attribute length " + length);
        String name = classFile.getConstantPoolUtf8Entry(nameIndex);
        AttributeInfo attribute;
        // Only these four kinds get their own classes in this stub; jclasslib also parses others,
        // such as ConstantValue and Exceptions, which this stub keeps as raw bytes.
        if (CodeAttribute.ATTRIBUTE_NAME.equals(name)) attribute = new CodeAttribute();
        else if (LineNumberTableAttribute.ATTRIBUTE_NAME.equals(name)) attribute = new LineNumberTableAttribute();
        else if (InnerClassesAttribute.ATTRIBUTE_NAME.equals(name)) attribute = new InnerClassesAttribute();
        else if (SourceFileAttribute.ATTRIBUTE_NAME.equals(name)) attribute = new SourceFileAttribute();
        else attribute = new AttributeInfo();
        attribute.classFile = classFile;
        attribute.attributeNameIndex = nameIndex;
        // each attribute is read from its own bytes, so a short body can't run into the next one
        byte[] body = new byte[length];
        in.readFully(body);
        DataInputStream bodyIn = new DataInputStream(new ByteArrayInputStream(body));
        attribute.readBody(bodyIn, length);
        return attribute;
    }

    /** The first attribute of the given class, or null. */
    static AttributeInfo find(AttributeInfo[] attributes, Class<?> type) {
        if (attributes == null) return null;
        for (AttributeInfo attribute : attributes) {
            if (attribute.getClass() == type) return attribute;
        }
        return null;
    }

    protected static AttributeInfo[] readNested(DataInput in, ClassFile classFile) throws InvalidByteCodeException, IOException {
        return readAttributes(in, classFile);
    }

    protected static AttributeInfo findNested(AttributeInfo[] attributes, Class<?> type) {
        return find(attributes, type);
    }
}
