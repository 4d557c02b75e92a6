package com.zendeno.frontend.views.memory.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.SessionListener;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Record action of the memory views. Created for a SessionListener (the class tracker), it is a
 * start/stop toggle that asks the listener to start recording. Created without one (the recorded
 * objects and allocation views, shown with garbage collected objects), it runs the garbage
 * collector of the profiled JVM and then reports "resetGC" to its property change listeners, which
 * reload their data.
 */
public class RecordAction extends ToolbarAction {
    private static final Icon gcSmallIcon = FrontendApplication.loadIcon("recycle_16.png");
    private static final Icon gcLargeIcon = FrontendApplication.loadIcon("recycle_24.png");
    private static final Icon startSmallIcon = FrontendApplication.loadIcon("class_tracker_start_16.png");
    private static final Icon startLargeIcon = FrontendApplication.loadIcon("class_tracker_start_24.png");
    private static final Icon stopSmallIcon = FrontendApplication.loadIcon("class_tracker_stop_16.png");
    private static final Icon stopLargeIcon = FrontendApplication.loadIcon("class_tracker_stop_24.png");

    /**
     * null puts the action in garbage collector mode; actionPerformed branches on it first.
     */
    private final SessionListener listener;
    private boolean recording;
    /**
     * Stays true after recording stops; only reset clears it.
     */
    private boolean recorded;

    /**
     * Unlike the listener constructor, this one does not disable the action.
     */
    public RecordAction() {
        listener = null;
        putValue(Action.NAME, "Run Garbage Collector");
        putValue(TOOLBAR_TEXT_KEY, "Run GC");
        putValue(Action.SHORT_DESCRIPTION, "Run the garbage collector and show the garbage collected objects");
        putValue(Action.SMALL_ICON, gcSmallIcon);
        putValue(LARGE_ICON_KEY, gcLargeIcon);
    }

    public RecordAction(SessionListener listener) {
        this.listener = listener;
        // Sets the "Start Recording" texts and icons; recorded stays false because recording is
        // false.
        setRecording(false);
        // Enabled when the session starts.
        setEnabled(false);
    }

    /** True once data has been recorded since the last reset. */
    public boolean isActive() {
        return recorded;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        if (recording) {
            // Only turning recording on sets recorded; turning it off leaves it as it is.
            recorded = true;
        }
        putValue(Action.NAME, recording ? "Stop Recording" : "Start Recording");
        putValue(TOOLBAR_TEXT_KEY, new String[] {recording ? "Stop" : "Start", "Recording"});
        putValue(Action.SHORT_DESCRIPTION, recording ? "Stop recording the tracked classes" : "Start recording the tracked classes");
        putValue(Action.SMALL_ICON, recording ? stopSmallIcon : startSmallIcon);
        putValue(LARGE_ICON_KEY, recording ? stopLargeIcon : startLargeIcon);
    }

    /** A new session starts without recorded data and not recording. */
    public void reset() {
        setRecording(false);
        // Cleared after setRecording, since setRecording never clears it.
        recorded = false;
    }

    public void actionPerformed(ActionEvent e) {
        if (listener == null) {
            FrontendApplication.getInstance().getMainWindow().getSessionController().runGc();
            // Fired after runGc has been called; FALSE to TRUE always differ, so every registered
            // listener gets "resetGC".
            firePropertyChange("resetGC", Boolean.FALSE, Boolean.TRUE);
        }
        else if (recording) {
            // Stopping needs no consent from the listener.
            setRecording(false);
            listener.updateRecording(false);
        }
        else if (listener.startRecording()) {
            setRecording(true);
            listener.updateRecording(true);
        }
    }
}
