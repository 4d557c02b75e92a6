/*
 * Callback interface that receives DataAvailableEvent instances carrying agent replies.
 */
package com.zendeno.core.comm.events;

import java.util.EventListener;

public interface DataAvailableListener extends EventListener {

    int DEFAULT_LIMIT = 10;

    void dataAvailable(DataAvailableEvent event);
}
