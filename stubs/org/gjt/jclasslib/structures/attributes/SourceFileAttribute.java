/* Stands in for jclasslib's SourceFileAttribute (the maker's, not to be used): the name of the source file a class came from. */
package org.gjt.jclasslib.structures.attributes;

import org.gjt.jclasslib.structures.AttributeInfo;

import java.io.DataInput;
import java.io.IOException;

public class SourceFileAttribute extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "SourceFile";

    private int sourcefileIndex;

    protected void readBody(DataInput in, int length) throws IOException {
        sourcefileIndex = in.readUnsignedShort();
    }

    /** The constant pool index of the file name. */
    public int getSourcefileIndex() {
        return sourcefileIndex;
    }
}
