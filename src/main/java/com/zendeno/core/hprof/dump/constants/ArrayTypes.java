/*
 * Maps the numeric array-type codes in hprof array records to ObjectKind values. The int constants
 * are the raw codes, and toArrayType is where an array record's element type byte is turned into a
 * kind.
 */
package com.zendeno.core.hprof.dump.constants;

import com.zendeno.core.heapdump.ObjectKind;

/**
 * Constants for array types
 */
public abstract class ArrayTypes {
    /**
     * Codes 0, 1 and 3 have no constant here, so toArrayType rejects them.
     */
    public static final int OBJECT_ARRAY = 2, BOOLEAN_ARRAY = 4, CHAR_ARRAY = 5, FLOAT_ARRAY = 6,
            DOUBLE_ARRAY = 7, BYTE_ARRAY = 8, SHORT_ARRAY = 9, INT_ARRAY = 10, LONG_ARRAY = 11;

    /**
     * Get array type from raw value
     *
     * @param arrayType hprof array type constant
     * @return type
     */
    public static ObjectKind toArrayType(int arrayType) {
        switch (arrayType) {
            case BOOLEAN_ARRAY:
                return ObjectKind.BOOLEAN_ARRAY;
            case BYTE_ARRAY:
                return ObjectKind.BYTE_ARRAY;
            case SHORT_ARRAY:
                return ObjectKind.SHORT_ARRAY;
            case CHAR_ARRAY:
                return ObjectKind.CHAR_ARRAY;
            case INT_ARRAY:
                return ObjectKind.INT_ARRAY;
            case LONG_ARRAY:
                return ObjectKind.LONG_ARRAY;
            case FLOAT_ARRAY:
                return ObjectKind.FLOAT_ARRAY;
            case DOUBLE_ARRAY:
                return ObjectKind.DOUBLE_ARRAY;
            case OBJECT_ARRAY:
                return ObjectKind.OBJECT_ARRAY;
            default:
                // Any code without a case, such as 3 or 12, stops parsing of the record with an
                // unchecked exception instead of returning a default kind.
                throw new RuntimeException("unkneon hprof object type " + arrayType);
        }
    }
}
