package com.zendeno.frontend.settings2;

/**
 * Notified when a session is added or removed.
 */
public interface ChangeListener2 {
    void onSessionAdded(ChartEvent e);
    void onSessionRemoved(ChartEvent e);
}
