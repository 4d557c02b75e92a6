/*
 * Callback for receiving a NamedMapResponse reply through onMessage.
 */
package com.zendeno.frontend.views;

import com.zendeno.core.comm.messages.NamedMapResponse;

public interface ViewMessageListener {

    void onMessage(NamedMapResponse reply);

}
