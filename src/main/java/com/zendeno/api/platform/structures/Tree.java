package com.zendeno.api.platform.structures;

import java.util.Iterator;

/**
 * A node of a call tree or a backtrace, with its child nodes and the payloads recorded in it.
 */
public interface Tree extends ProfilingValue {

    /**
     * Children come as an iterator, and the payloads of this node come through getPayloadIterator.
     */
    Iterator<Tree> children();

    Iterator<Payload> getPayloadIterator();
}
