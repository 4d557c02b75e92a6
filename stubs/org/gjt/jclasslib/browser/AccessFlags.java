/*
 * Part of the stand-in for jclasslib's class file browser (the maker's, not to be used): the names of the access
 * flags of classes, fields and methods (JVM specification, 4.1, 4.5 and 4.6).
 */
package org.gjt.jclasslib.browser;

class AccessFlags {
    static final String[] CLASS = {"public", null, null, null, "final", "super", null, null, null, "interface",
            "abstract", null, "synthetic", "annotation", "enum", "module"};
    static final String[] FIELD = {"public", "private", "protected", "static", "final", null, "volatile",
            "transient", null, null, null, null, "synthetic", null, "enum"};
    static final String[] METHOD = {"public", "private", "protected", "static", "final", "synchronized", "bridge",
            "varargs", "native", null, "abstract", "strict", "synthetic"};

    /** For example 0x0021 of a class gives "0x0021 [public super]". */
    static String describe(int flags, String[] names) {
        StringBuilder out = new StringBuilder(String.format("0x%04x [", flags));
        boolean first = true;
        for (int bit = 0; bit < names.length; bit++) {
            if ((flags & (1 << bit)) != 0 && names[bit] != null) {
                if (!first) out.append(' ');
                out.append(names[bit]);
                first = false;
            }
        }
        return out.append(']').toString();
    }
}
