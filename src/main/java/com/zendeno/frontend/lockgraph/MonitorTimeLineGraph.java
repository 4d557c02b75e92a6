/*
 * Hosts the monitor history time line as a graph panel whose chart widget is a TimeLineRenderer.
 * It adds bookmark support, a fixed preferred size of 100 by 150, single-interval selection and no
 * settings dialog. It keeps the LockingHistoryGraphView it was built with, so the renderer can
 * reach the locking history through getContext. View settings come from the open session, or from
 * a shared empty config while none is open.
 */
package com.zendeno.frontend.lockgraph;

import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.AbstractGraphPanel;
import com.zendeno.frontend.chart.BookmarkManager;
import com.zendeno.frontend.settings.ViewSettingsDialog;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.MonitorHistoryTelemetryConfig;
import com.zendeno.frontend.trace.BookmarkSupport;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

public class MonitorTimeLineGraph extends AbstractGraphPanel<SessionWindow, TimeLineRenderer> {
    /**
     * Shared fallback so getViewConfig has a model to return while no session is open.
     */
    private static final MonitorHistoryTelemetryConfig emptyModel = new MonitorHistoryTelemetryConfig();
    private static final Dimension preferredSize = new Dimension(100, 150);
    private LockingHistoryGraphView context;


    public MonitorTimeLineGraph(LockingHistoryGraphView context) {
        super(context.getParentTabs());

        this.context = context;
        initialize("Monitor history graph time line");
    }

    public LockingHistoryGraphView getContext() {
        return context;
    }

    /**
     * Posts the refresh to the Swing event thread and holds the lock only while queuing it, not
     * while it runs. The total span is set from the main panel's timestamp minus its duration
     * units before the data is reloaded, so the reload sees the new span.
     */
    public void refreshAsync() {
        synchronized (getLock()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SectionPanel main = getFrontend().getMainPanel();
                    getChartWidget().setTotalSpan(main.getTimestamp() - main.getDurationUnits());
                    refreshData();
                }
            });
        }
    }

    @Override
    protected TimeLineRenderer createChartWidget() {
        return new TimeLineRenderer(this);
    }

    @Override
    protected ViewSettingsDialog createSettingsDialog() {
        // No settings dialog is created for this graph.
        return null;
    }

    @Override
    public MonitorHistoryTelemetryConfig getViewConfig() {
        ProfilingSession session = getModel().getSession();
        return session == null ? emptyModel : session.getMonitorGraphHistorySettings();
    }

    @Override
    protected String getDisplayName() {
        // There is no session fallback here, unlike getViewConfig, so this needs an open session.
        return getFrontend().getSession().getTemplate().getName();
    }

    @Override
    protected BookmarkManager createBookmarkManager() {
        return new BookmarkSupport(this);
    }

    @Override
    protected void onReset() {
    }

    @Override
    public Dimension getPreferredSize() {
        return preferredSize;
    }

    @Override
    public IntervalMode getIntervalMode() {
        // Only one interval at a time; TimeLineRenderer reads just the first entry of its interval
        // list.
        return IntervalMode.SINGLE_INTERVAL;
    }
}
