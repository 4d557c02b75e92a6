package com.zendeno.frontend.settings2;

/**
 * Notified when a session is added or removed.
 */
public interface ChangeListener2 {
    void onSessionAdded(ChartEvent e);
    void onSessionRemoved(ChartEvent e);

    /**
     * Around a change of the comparison settings of the given type.
     */
    void onChangeStarted(ChartEvent e);
    void onChangeFinished(ChartEvent e);
}
