package com.zendeno.api.platform.structures;

/**
 * Instance count and size of one class on the heap.
 */
public interface HeapValue {

    long getInstanceCount();

    /**
     * Count and size are both long, so large heaps do not overflow an int.
     */
    long getSize();
}
