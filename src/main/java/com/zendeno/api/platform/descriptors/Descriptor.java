package com.zendeno.api.platform.descriptors;

/**
 * Something the profiling data refers to, such as a class, a method or a payload type.
 */
public interface Descriptor {

    /**
     * A description that can be shown to the user.
     */
    String getDescription();
}
