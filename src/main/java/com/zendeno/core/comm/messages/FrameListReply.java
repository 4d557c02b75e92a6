package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.HeapItem;

import java.util.List;

/**
 * The biggest objects of a data set.
 */
public class FrameListReply extends FrameListBase {

    /**
     * The caller's list is kept as given, not copied.
     */
    public FrameListReply(List<HeapItem> frames) {
        super(frames);
    }
}
