/*
 * Lists the kinds of object in a snapshot, each with a numeric code, a display label and a
 * fixed-width flag.
 */
package com.zendeno.core.heapdump;

/**
 * The kind of an object in a snapshot
 */
public enum ObjectKind {
    CONCRETE_CLASS(1, "java.lang.Class", true),
    INSTANCE_OF_CLASS(2, "instance", false),
    OBJECT_ARRAY(3, "<class>[]", false),
    BOOLEAN_ARRAY(4, "boolean[]", true),
    BYTE_ARRAY(5, "byte[]", true),
    CHAR_ARRAY(6, "char[]", true),
    SHORT_ARRAY(7, "short[]", true),
    INT_ARRAY(8, "int[]", true),
    LONG_ARRAY(9, "long[]", true),
    FLOAT_ARRAY(10, "float[]", true),
    DOUBLE_ARRAY(11, "double[]", true)
    ;

    /**
     * Copy of values() taken once, so fromCode avoids building a new array on each call.
     */
    private static ObjectKind[] VALUES_CACHE = values();

    /**
     * Gets a ObjectKind constant for its code.
     *
     * @param i the code, starting at 1
     */
    public static ObjectKind fromCode(int i) {
        // Relies on codes matching declaration order from 1: code 1 gives CONCRETE_CLASS, 11 gives
        // DOUBLE_ARRAY, and 0 or 12 throws ArrayIndexOutOfBoundsException.
        return VALUES_CACHE[i - 1];
    }


    private int code;
    private String label;
    private boolean fixedWidth;

    private ObjectKind(int code, String label, boolean fixedWidth) {
        this.code = code;
        this.label = label;
        this.fixedWidth = fixedWidth;
    }

    public int getCode() {
        return code;
    }


    public String getLabel() {
        return label;
    }


    public boolean isFixedWidth() {
        return fixedWidth;
    }
}
