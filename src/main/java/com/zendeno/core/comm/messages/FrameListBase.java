package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.HeapItem;

import java.util.List;

/**
 * Reply carrying a list of heap objects.
 */
public abstract class FrameListBase extends BaseReply {

    private final List<HeapItem> objects;

    protected FrameListBase(List<HeapItem> objects) {
        // Keeps the given list itself; both getters return that same list.
        this.objects = objects;
    }

    public List<HeapItem> getFrames() {
        return objects;
    }

    public List<HeapItem> getObjects() {
        return objects;
    }
}
