package com.zendeno.frontend.views;

/**
 * Target of a view's record toggle (e.g. the class tracker): it is asked to start recording and
 * told when recording starts or stops.
 */
public interface SessionListener {
    /**
     * Asked when the user turns recording on; false while recording cannot start yet (the toggle
     * then stays off).
     */
    boolean startRecording();

    /** Recording was turned on or off. */
    void updateRecording(boolean recording);
}
