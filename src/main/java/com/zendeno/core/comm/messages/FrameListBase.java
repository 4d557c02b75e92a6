package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.HeapItem;

import java.util.List;

/**
 * Reply carrying a list of heap objects.
 */
public abstract class FrameListBase extends BaseReply {

    private final List<HeapItem> frames;

    protected FrameListBase(List<HeapItem> frames) {
        this.frames = frames;
    }

    public List<HeapItem> getFrames() {
        return frames;
    }

    public List<HeapItem> getObjects() {
        return frames;
    }
}
