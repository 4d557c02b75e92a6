/* Stands in for jclasslib's InnerClassesEntry (the maker's, not to be used): one nested class named by a class file. */
package org.gjt.jclasslib.structures.attributes;

public class InnerClassesEntry {
    private final int innerClassInfoIndex;
    private final int outerClassInfoIndex;
    private final int innerNameIndex;
    private final int innerClassAccessFlags;

    InnerClassesEntry(int innerClassInfoIndex, int outerClassInfoIndex, int innerNameIndex, int innerClassAccessFlags) {
        this.innerClassInfoIndex = innerClassInfoIndex;
        this.outerClassInfoIndex = outerClassInfoIndex;
        this.innerNameIndex = innerNameIndex;
        this.innerClassAccessFlags = innerClassAccessFlags;
    }

    public int getInnerClassInfoIndex() {
        return innerClassInfoIndex;
    }

    /** 0 when the class is not a member of another. */
    public int getOuterClassInfoIndex() {
        return outerClassInfoIndex;
    }

    /** 0 for an anonymous class. */
    public int getInnerNameIndex() {
        return innerNameIndex;
    }

    public int getInnerClassAccessFlags() {
        return innerClassAccessFlags;
    }
}
