package com.zendeno.api.platform.descriptors;

import com.zendeno.api.platform.parameters.ArrayType;

/**
 * Describes the arrays of one element type.
 */
public interface ArrayDescriptor extends Descriptor {

    /**
     * The element type of the described arrays, as an ArrayType.
     */
    ArrayType getType();
}
