/*
 * Hosts a session window's telemetry charts as tabs, one per telemetry type, plus a bookmarks
 * panel that is exposed through getAllViews. Panels are keyed by type in insertion order, and that
 * order fixes both the tab order and the tab indices given to availability refreshers. Each
 * snapshot response from the controller makes every refresher check again whether its metric is
 * present. Snapshots store each panel's active telemetry in the feed slot at its type's ordinal
 * and read it back the same way. The view also keeps a map of interception names by id.
 */
package com.zendeno.frontend.views;

import com.ui.platform.TextUtil;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.timeline.DataModel;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.actions.TelemetryViewAction;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.ViewAvailability;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.statistics.GcStatisticsPage;
import com.zendeno.frontend.statistics.HeapStatisticsPage;
import com.zendeno.frontend.statistics.StatisticsPage;
import com.zendeno.frontend.statistics.TimeSeriesPage;
import com.zendeno.frontend.view.trace.bookmark.BookmarksPanel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TelemetryView extends BaseView implements DataAvailableListener {
    private static final String VIEW_ID = "zendeno.views.telemetry";
    /**
     * A panel whose type is already present replaces the earlier one in this LinkedHashMap but
     * keeps its original position.
     */
    private Map<TelemetryType, GraphModelBase<SessionWindow, ?>> panelsByType = new LinkedHashMap<>(TelemetryType.values().length);
    /**
     * Only panels added together with a refresher appear here.
     */
    private List<ViewAvailability> refreshers = new ArrayList<>();
    private BookmarksPanel overviewPanel;

    public TelemetryView(SessionWindow model, TelemetryViewAction actions) {
        super(model, actions, defaultOptions);

        initialize();
        getModel().getSessionController().addListener(SnapshotResponse.class, this);
    }

    /** Names of the agent's interceptions (probes) by id, as the last NamedMapResponse gave them. */
    private final Map<Integer, String> interceptionNames = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Takes over the names the agent reports for its interceptions (NamedMapResponse.getNames()).
     */
    public void updateNames(Map<Integer, String> names) {
        if (names != null) {
            // putAll merges: new ids are added, reported ids are overwritten and ids absent from
            // names stay; a null key or value makes ConcurrentHashMap throw NullPointerException.
            interceptionNames.putAll(names);
        }
    }

    /** The name reported for an interception id, or null. */
    public String getInterceptionName(int id) {
        // The int is boxed for the lookup; an unknown id gives null.
        return interceptionNames.get(id);
    }

    @Override
    public String getViewTitle() {
        return VIEW_ID;
    }

    public void dataAvailable(DataAvailableEvent e) {
        // Any snapshot response triggers a new check; the response's content is not read.
        for (ViewAvailability refresher : refreshers) {
            refresher.update();
        }
    }

    @Override
    public void onStart() {
        // A new session's charts begin with no data, time range or pools of the one before.
        for (GraphModelBase model : panelsByType.values()) {
            model.getActiveTelemetry().reset();
            model.resetView();
            model.startView();
        }
    }

    @Override
    public void onReset() {
        // Unlike onStart, this neither resets the active telemetry nor restarts the views.
        for (GraphModelBase model : panelsByType.values())
            model.resetView();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onShow() {
        for (GraphModelBase model : panelsByType.values())
            model.showView();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onSuspend() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (GraphModelBase model : panelsByType.values()) {
            // Runs after super.onDestroy, once per panel, on getTelemetry() rather than the active
            // telemetry.
            model.getTelemetry().onChanged();
        }
    }

    @Override
    public void writeSettings(Snapshot snapshot) {
        com.zendeno.core.charts.TelemetryBase[] telemetries = snapshot.getFeeds();

        for (GraphModelBase model : panelsByType.values()) {
            com.zendeno.core.charts.TelemetryBase telemetry = model.getActiveTelemetry();
            // The slot index is the type's ordinal, so the feeds array must be longer than the
            // largest ordinal in use.
            telemetries[telemetry.getType().ordinal()] = telemetry;
        }
    }

    @Override
    public void readSettings(Snapshot snapshot) {
        com.zendeno.core.charts.TelemetryBase[] telemetries = snapshot.getFeeds();

        for (int i = 0; i < telemetries.length; i++) {
            com.zendeno.core.charts.TelemetryBase telemetry = telemetries[i];

            // Slot i maps back to the i-th TelemetryType, mirroring writeSettings; slots with no
            // registered panel are skipped.
            GraphModelBase model = panelsByType.get(TelemetryType.values()[i]);
            if (model != null) {
                DataModel data = model.getActiveTelemetry();
                // XML snapshots only rebuild the series of the panel's own telemetry; the stored
                // feed is not copied and onActivated is not called.
                if (snapshot.isXmlFormat()) {
                    if (data instanceof com.zendeno.core.charts.TelemetryBase)
                        ((com.zendeno.core.charts.TelemetryBase) data).rebuildSeries();
                } else {
                    // Binary snapshots copy the stored feed into the active telemetry and then
                    // notify the panel.
                    data.copyFrom(telemetry);
                    model.onActivated();
                }
            }
        }
    }

    @Override
    public List<DockableView<SessionWindow>> getAllViews() {
        // The bookmarks panel is appended after the views that super returns.
        List views = super.getAllViews();
        views.add(overviewPanel);
        return views;
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        SessionFrame sessionFrame = new SessionFrame();
        // This frame ties the object statistics and recorded throughput pages to allocation
        // recording; the class, thread and CPU load pages use defaultOptions.
        sessionFrame.setAllocationRecording(true);

        FrontendSessionController sessionController = getModel().getSessionController();
        addPanel(new HeapStatisticsPage(this));
        addPanel(new StatisticsPage(this, TelemetryType.OBJECT_STATISTICS.createTelemetry(sessionController), sessionFrame));
        addPanel(new TimeSeriesPage(this, TelemetryType.RECORDED_THROUGHPUT.createTelemetry(sessionController), sessionFrame));
        // The GC and CPU load tabs get refreshers that show a message while the controller holds
        // no entry for their metric.
        addPanelWithRefresher(new GcStatisticsPage(this), new TelemetryMessageAction(com.zendeno.core.heapdump.TelemetryType.GC_ACTIVITY));
        addPanel(new StatisticsPage(this, TelemetryType.CLASS_STATISTICS.createTelemetry(sessionController), defaultOptions));
        addPanel(new StatisticsPage(this, TelemetryType.THREAD_STATISTICS.createTelemetry(sessionController), defaultOptions));
        addPanelWithRefresher(new TimeSeriesPage(this, TelemetryType.CPU_LOAD.createTelemetry(sessionController), defaultOptions), new TelemetryMessageAction(com.zendeno.core.heapdump.TelemetryType.CPU_USAGE));

        overviewPanel = new BookmarksPanel(this);
    }

    private void addPanel(GraphModelBase<SessionWindow, ?> panel) {
        addPanelWithRefresher(panel, null);
    }

    private void addPanelWithRefresher(GraphModelBase<SessionWindow, ?> panel, ViewAvailability<SessionWindow> refresher) {
        // Every panel is registered with the session controller as a trigger.
        getModel().getSessionController().addTrigger((ViewRegistry) panel);
        panelsByType.put(panel.getTelemetry().getType(), panel);
        if (refresher != null) {
            refresher.attachView(panel);
            // The tab index is the panel's position in insertion order; if the three earlier
            // panels have distinct types, the GC page gets 3 and the CPU load page gets 6.
            refresher.setTabIndex(panelsByType.size() - 1);
            refreshers.add(refresher);
        }
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        for (GraphModelBase panel : panelsByType.values()) {
            // Tab titles are the panel names with each word capitalized.
            addView(TextUtil.capitalizeWords(panel.getName()), panel);
        }
    }

    private static class TelemetryMessageAction extends ViewAvailability<SessionWindow> {
        private com.zendeno.core.heapdump.TelemetryType metricType;

        private TelemetryMessageAction(com.zendeno.core.heapdump.TelemetryType metricType) {
            super(ViewAvailability.UnavailableMode.SHOW_MESSAGE);
            this.metricType = metricType;
        }

        @Override
        protected boolean isAvailable() {
            // Available only once the session controller holds an entry of this metric type.
            return getView().getModel().getSessionController().hasEntry(metricType);
        }
    }
}
