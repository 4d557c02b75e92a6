/* Stands in for jclasslib's InnerClassesAttribute (the maker's, not to be used): the nested classes a class file names. */
package org.gjt.jclasslib.structures.attributes;

import org.gjt.jclasslib.structures.AttributeInfo;

import java.io.DataInput;
import java.io.IOException;

public class InnerClassesAttribute extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "InnerClasses";

    private InnerClassesEntry[] classes;

    protected void readBody(DataInput in, int length) throws IOException {
        classes = new InnerClassesEntry[in.readUnsignedShort()];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = new InnerClassesEntry(in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort());
        }
    }

    public InnerClassesEntry[] getClasses() {
        return classes;
    }
}
