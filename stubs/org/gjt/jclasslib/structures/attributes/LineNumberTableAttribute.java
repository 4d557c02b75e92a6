/* Stands in for jclasslib's LineNumberTableAttribute (the maker's, not to be used): the source lines of a method's code. */
package org.gjt.jclasslib.structures.attributes;

import org.gjt.jclasslib.structures.AttributeInfo;

import java.io.DataInput;
import java.io.IOException;

public class LineNumberTableAttribute extends AttributeInfo {
    public static final String ATTRIBUTE_NAME = "LineNumberTable";

    private LineNumberTableEntry[] lineNumberTable;

    protected void readBody(DataInput in, int length) throws IOException {
        lineNumberTable = new LineNumberTableEntry[in.readUnsignedShort()];
        for (int i = 0; i < lineNumberTable.length; i++) {
            lineNumberTable[i] = new LineNumberTableEntry(in.readUnsignedShort(), in.readUnsignedShort());
        }
    }

    public LineNumberTableEntry[] getLineNumberTable() {
        return lineNumberTable;
    }
}
