package com.zendeno.core.comm.messages;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;

/**
 * Reply carrying one heap object together with the classes that describe it.
 */
public class RequestReply extends BaseReply {

    private HeapItem object;
    private final ClassLookup<ClassInfo> classLookup;

    public RequestReply(HeapItem object, ClassLookup<ClassInfo> classLookup) {
        this.object = object;
        this.classLookup = classLookup;
    }

    /**
     * Without an object both getters return null and only the class lookup is set.
     */
    public RequestReply(ClassLookup<ClassInfo> classLookup) {
        this(null, classLookup);
    }

    public HeapItem getFrame() {
        return object;
    }

    public HeapItem getData() {
        return object;
    }

    public ClassLookup<ClassInfo> getClassLookup() {
        return classLookup;
    }
}
