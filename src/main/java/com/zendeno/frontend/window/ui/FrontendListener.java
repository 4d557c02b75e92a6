package com.zendeno.frontend.window.ui;

/**
 * Told when the state of a front end window has changed.
 */
public interface FrontendListener {
    /**
     * This carries no detail of what changed.
     */
    void onChanged();
}
