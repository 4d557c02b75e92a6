/*
 * Single callback for ProgressEvent updates; it does not extend EventListener.
 */
package com.zendeno.core.comm.events;

public interface ProgressListener {
    void progressAvailable(ProgressEvent event);
}
