package com.zendeno.frontend.views.common.trace;

import com.zendeno.frontend.SessionWindow;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers per session window whether method call traces are recorded from the start of a
 * session, so that the call tracer view can say why it shows traces before its record button was
 * pressed.
 */
public final class TraceWarningPanel {
    /**
     * Weak keys let entries of unreachable windows go away. Access is synchronized because
     * WeakHashMap is not thread-safe.
     */
    private static final Map<SessionWindow, Boolean> tracing = new WeakHashMap<SessionWindow, Boolean>();

    private TraceWarningPanel() {
    }

    /** Called when a session starts. */
    public static void update(boolean traceRecording, SessionWindow window) {
        synchronized (tracing) {
            tracing.put(window, traceRecording);
        }
    }

    public static boolean isTracing(SessionWindow window) {
        synchronized (tracing) {
            Boolean value = tracing.get(window);
            // A window without an entry reads as not tracing.
            return value != null && value;
        }
    }
}
