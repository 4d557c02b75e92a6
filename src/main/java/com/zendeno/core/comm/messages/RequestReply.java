package com.zendeno.core.comm.messages;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;

/**
 * Reply carrying one heap object together with the classes that describe it.
 */
public class RequestReply extends BaseReply {

    private HeapItem frame;
    private final ClassLookup<ClassInfo> classLookup;

    public RequestReply(HeapItem frame, ClassLookup<ClassInfo> classLookup) {
        this.frame = frame;
        this.classLookup = classLookup;
    }

    public RequestReply(ClassLookup<ClassInfo> classLookup) {
        this(null, classLookup);
    }

    public HeapItem getFrame() {
        return frame;
    }

    public HeapItem getData() {
        return frame;
    }

    public ClassLookup<ClassInfo> getClassLookup() {
        return classLookup;
    }
}
