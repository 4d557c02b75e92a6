package com.ui.core;

/**
 * Told when its window is asked to close.
 */
public interface CloseListener {
    /**
     * Calling veto on the request keeps the window open.
     */
    void onClose(CloseRequest request);
}
