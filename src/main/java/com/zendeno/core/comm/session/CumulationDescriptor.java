package com.zendeno.core.comm.session;

import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.core.heapdump.MethodInfo2;

/**
 * Describes a node that cumulates the calls into several classes, such as all the classes of a
 * package; the name of the group is kept as the method name of its entry.
 */
public class CumulationDescriptor implements Descriptor {

    private final MethodInfo2 entry;

    public CumulationDescriptor(MethodInfo2 entry) {
        this.entry = entry;
    }

    /**
     * Returns the group name, such as a package, which is stored in the method name field.
     */
    public String getDescription() {
        return entry.getMethodName();
    }
}
