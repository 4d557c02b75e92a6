/* Stands in for jclasslib's LineNumberTableEntry (the maker's, not to be used): a bytecode offset and its source line. */
package org.gjt.jclasslib.structures.attributes;

public class LineNumberTableEntry {
    private final int startPc;
    private final int lineNumber;

    LineNumberTableEntry(int startPc, int lineNumber) {
        this.startPc = startPc;
        this.lineNumber = lineNumber;
    }

    public int getStartPc() {
        return startPc;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
