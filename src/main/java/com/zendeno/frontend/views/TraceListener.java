package com.zendeno.frontend.views;

import com.zendeno.core.heapdump.CallTreeNode;

/**
 * Receives the call trees that the session controller gets for a view.
 */
public interface TraceListener {
    /**
     * Called with each call tree the session controller gets for this view.
     */
    void updateTree(CallTreeNode callTree);
}
