package com.zendeno.frontend.views.common;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Warning bar of the CPU and allocation views that appears when the session profiles without
 * filters (all classes, including the JRE, are profiled and the overhead is high). The session
 * controller updates the state per session window when a session starts.
 */
public class WarningPanel extends JPanel {
    /**
     * Weak keys: an entry goes away once its window is otherwise unreachable. Access is
     * synchronized because WeakHashMap is not thread-safe.
     */
    private static final Map<SessionWindow, Boolean> unfiltered = new WeakHashMap<SessionWindow, Boolean>();

    private final SessionWindow window;
    private final JLabel label;

    /** Called when a session starts, with the filters of the session. */
    public static void update(List<?> filters, SessionWindow window) {
        synchronized (unfiltered) {
            // A null or an empty filter list counts as unfiltered.
            unfiltered.put(window, filters == null || filters.isEmpty());
        }
    }

    /** True if the session of the window profiles without filters. */
    public static boolean isUnfiltered(SessionWindow window) {
        synchronized (unfiltered) {
            Boolean value = unfiltered.get(window);
            // A window without an entry counts as filtered, so its bar stays hidden.
            return value != null && value;
        }
    }

    public WarningPanel(SessionWindow window) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        this.window = window;
        label = new JLabel("No filters are defined for this session: all classes are profiled, which adds overhead.",
                FrontendApplication.loadIcon("warning_16.png"), JLabel.LEFT);
        setBackground(new Color(255, 255, 225));
        // Only a one-pixel line along the bottom edge.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
        add(label);
        // Sets the initial visibility. Later update calls show only after refresh is called.
        refresh();
    }

    /** Shows or hides the bar for the current state of the window's session. */
    public void refresh() {
        setVisible(isUnfiltered(window));
    }
}
