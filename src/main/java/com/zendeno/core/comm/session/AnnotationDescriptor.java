package com.zendeno.core.comm.session;

import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.core.heapdump.MethodInfo2;

/**
 * Describes a node that stands for an annotated section rather than a method; the section's name
 * is kept as the method name of its entry.
 */
public class AnnotationDescriptor implements Descriptor {

    private final MethodInfo2 entry;

    public AnnotationDescriptor(MethodInfo2 entry) {
        this.entry = entry;
    }

    /**
     * Returns the section name, which is stored in the method name field.
     */
    public String getDescription() {
        return entry.getMethodName();
    }
}
