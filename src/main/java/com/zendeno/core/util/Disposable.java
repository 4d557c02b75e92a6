package com.zendeno.core.util;

/**
 * Something that holds resources, such as temporary files or mapped buffers, until it is disposed.
 */
public interface Disposable {

    /**
     * Releases the resources; the object is not used afterwards.
     */
    void dispose();
}
