/*
 * Callback given the pane after each unsuppressed change of either scroll bar.
 */
package com.nortatec.view;

import java.util.EventListener;

public interface ScrollListener extends EventListener
{
    void scrollChanged (ScrollPane pane);
}
