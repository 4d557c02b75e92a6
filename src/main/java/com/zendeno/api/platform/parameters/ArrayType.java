/*
 * Public array kinds, each backed by an ObjectKind whose code serves as the numeric id.
 */
package com.zendeno.api.platform.parameters;

import com.zendeno.core.heapdump.ObjectKind;

public enum ArrayType {
    OBJECT_ARRAY(ObjectKind.OBJECT_ARRAY), BOOLEAN_ARRAY(ObjectKind.BOOLEAN_ARRAY), BYTE_ARRAY(ObjectKind.BYTE_ARRAY), CHAR_ARRAY(ObjectKind.CHAR_ARRAY), SHORT_ARRAY(
            ObjectKind.SHORT_ARRAY), INT_ARRAY(ObjectKind.INT_ARRAY), LONG_ARRAY(ObjectKind.LONG_ARRAY), FLOAT_ARRAY(
            ObjectKind.FLOAT_ARRAY), DOUBLE_ARRAY(ObjectKind.DOUBLE_ARRAY),;

    /**
     * Searches all constants linearly by id and throws AssertionError, rather than returning null,
     * when no id matches. If two kinds ever shared a code, the first in declaration order would
     * win.
     */
    public static ArrayType getById(int id) {
        ArrayType[] arrayTypes = values();
        for (int i = 0; i < arrayTypes.length; i++) {
            ArrayType arrayType = arrayTypes[i];
            if (arrayType.getId() == id)
                return arrayType;
        }
        throw new AssertionError("no array type with id " + id + " found");
    }

    private ObjectKind heapItemType;

    private ArrayType(ObjectKind heapItemType) {
        this.heapItemType = heapItemType;
    }

    public int getId() {
        return heapItemType.getCode();
    }
}
