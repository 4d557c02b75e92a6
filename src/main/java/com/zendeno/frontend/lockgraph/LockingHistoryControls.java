package com.zendeno.frontend.lockgraph;

import com.zendeno.frontend.settings2.ChartEvent;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The time line below the locking history graph: it shows when monitor events happened and
 * selects the time (or range) whose events the graph shows.
 */
public class LockingHistoryControls extends JPanel {
    private final LockingHistoryGraphView view;
    private MonitorTimeLineGraph timeLine;

    public LockingHistoryControls(LockingHistoryGraphView view) {
        super(new BorderLayout());
        this.view = view;
        timeLine = new MonitorTimeLineGraph(view);
        add(timeLine, BorderLayout.CENTER);
    }

    public LockingHistoryGraphView getView() {
        return view;
    }

    /** The time line chart. */
    public MonitorTimeLineGraph getGraph() {
        return timeLine;
    }

    /** Takes over the current span and events of the session. */
    public void reload() {
        // The refresh runs asynchronously, so the time line may not have changed when this
        // returns.
        timeLine.refreshAsync();
    }

    /** Recomputes the time line after the events changed. */
    public void rebuild() {
        // This does the same as reload, and both refresh the time line asynchronously.
        timeLine.refreshAsync();
    }

    public void onEvent(ChartEvent event) {
        timeLine.onEvent(event);
    }
}
