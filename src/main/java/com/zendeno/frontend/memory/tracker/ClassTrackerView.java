/*
 * Records class-tracker telemetry: for each selected class or package, it keeps a series of
 * instance counts over time and draws the selected series as a graph. Selections and the object
 * and liveness modes live in the session's tracker settings, while the graphs map ties each
 * selection to its telemetry and is rebuilt from snapshots or pruned when selections change. While
 * recording, heap-usage messages or responses arrive through dataAvailable, and updateCounts adds
 * one sample per selection, taking the timestamp from the snapshot context. recordSelection,
 * startRecording and resumeOrStart start recording and request heap data from the session
 * controller, and a notice card is shown until recording begins.
 */
package com.zendeno.frontend.memory.tracker;

import com.ui.widgets.YesNo;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.EntrySetResponse;
import com.zendeno.core.comm.messages.HeapUsageMessage;
import com.zendeno.core.comm.messages.HeapUsageResponse;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.charts.ClassTrackerTelemetry;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.ViewSettingsDialog;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.ChartViewSettings;
import com.zendeno.frontend.settings.views.ClassTrackerSettings;
import com.zendeno.frontend.settings.views.ClassTrackerSettings.Selection;
import com.zendeno.frontend.settings.views.TimeViewConfig;
import com.zendeno.frontend.choices.ObjectScope;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.chart.BookmarkManager;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.views.SessionListener;
import com.zendeno.frontend.aggregation.AllObjectsView;
import com.zendeno.frontend.views.memory.actions.RecordAction;
import com.zendeno.frontend.trace.BookmarkSupport;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JOptionPane;

public class ClassTrackerView extends GraphModelBase<SessionWindow, TrackedItemTable>
    implements DataAvailableListener, SessionListener, com.zendeno.frontend.views.ViewRegistry
{
    private static final String VIEW_ID = "zendeno.views.memory.classTracker";

    /**
     * Returned by getViewConfig when there is no session yet, so callers always get a settings
     * object.
     */
    private static final ChartViewSettings EMPTY_STATE = new ClassTrackerSettings();

    private static final SessionFrame DEFAULT_CONFIG = new SessionFrame();

    private static final String RECORD_NOTICE_KEY = "recordNotice";

    private ClassTrackerControls classTable;
    private RecordNoticePanel noticePanel;

    private RecordAction recordAction;
    private TrackerController controller;

    /**
     * Maps each tracked selection to its telemetry series; entries are created lazily by getGraph
     * and removed by the clear and prune steps below.
     */
    private Map<ClassTrackerSettings.Selection, ClassTrackerTelemetry> graphs;


    public ClassTrackerView(FrontendModel frontend) {
        // Both message types are registered because the object mode chooses which one
        // dataAvailable uses: responses for all objects, messages for recorded objects.
        super(frontend, TelemetryType.CLASS_TRACKER.createTelemetry(frontend.getModel().getSessionController()), DEFAULT_CONFIG);

        getFrontend().getSessionController().addListener(HeapUsageMessage.class, this);
        getFrontend().getSessionController().addListener(HeapUsageResponse.class, this);
    }


    /**
     * Stores one series per selection in the snapshot, in the same order as the selections list,
     * but only while recording is active.
     */
    public void fillRows(Snapshot snapshot) {
        if (recordAction.isActive()) {
            List selections = getState().getSelections();
            List graphs = new ArrayList(selections.size());

            for (Object selection : selections) {
                graphs.add(getGraph((ClassTrackerSettings.Selection) selection));
            }

            snapshot.setSeries(graphs);
        }
    }

    /**
     * Rebuilds the selection-to-series map, matching each snapshot series to the current
     * selection it was named after. Series without a current selection are left out.
     */
    public void applyState(Snapshot snapshot) {
        // The map is cleared even when the snapshot has no series, so an empty snapshot leaves no
        // stale graphs.
        graphs.clear();

        List allSeries = snapshot.getSeries();
        if (allSeries == null) {
            return;
        }

        setCurrentCard(ENABLED_CARD);
        List selections = getState().getSelections();

        for (Object series : allSeries) {
            for (Object selection : selections) {
                // A series belongs to the first selection whose describe() text equals the series
                // key, the same text getGraph uses when it creates telemetry.
                if (((Selection) selection).describe().equals(((ClassTrackerTelemetry) series).getKey())) {
                    graphs.put((Selection) selection, (ClassTrackerTelemetry) series);
                    break;
                }
            }
        }

        classTable.refresh();
    }


    public void recordSelection(ClassFilter filter, ObjectScope objectScope, com.zendeno.core.comm.message.ObjectScope livenessType) {
        ClassTrackerSettings settings = getFrontend().getSession().getTrackerSettings();

        // Confirmation is asked only while recording; when recording is inactive, the modes are
        // overwritten without asking.
        if (recordAction.isActive()) {
            boolean reset = false;

            if (objectScope != settings.getObjectScope()) {
                if (!confirmSwitch("object type")) {
                    return;
                }

                reset = true;
            }

            // Liveness is compared only when the object scope has not already forced a reset, so
            // the user is asked once at most; a null liveness means keep the current one.
            if (!reset && livenessType != null && livenessType != settings.getLivenessType()) {
                if (!confirmSwitch("liveness type")) {
                    return;
                }

                reset = true;
            }

            if (reset) {
                graphs.clear();
            }
        }

        settings.setObjectScope(objectScope);
        if (livenessType != null) {
            settings.setLivenessType(livenessType);
        }

        // A selection already in the list is not added again; it is still selected, and the table
        // is refreshed only when recording is inactive.
        Selection selection = TrackedItemListPanel.createItem(filter, classTable);
        List selections = settings.getSelections();

        if (selections.contains(selection)) {
            if (!recordAction.isActive()) {
                classTable.refresh();
            }
        } else {
            selections.add(selection);
            classTable.refresh();
        }

        classTable.selectItem(selection);
        ApplicationContext.getInstance().updateViews();

        // The first recorded selection also turns recording on and switches to the graph card.
        if (!recordAction.isRecording()) {
            recordAction.setRecording(true);
            updateRecording(true);
        }

        refreshData();
    }

    private boolean confirmSwitch(String type) {
        String msg = "A different " + type + " is currently being recorded.\n\n" +
                     "If you add your selection to the class tracker, all data in the class tracker will be cleared.\n\n" +
                     "Do you want to proceed?";

        // True only when the user answers Yes; any other answer cancels the selection.
        return FrontendApplication.confirm(this, msg, YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE).isYes();
    }

    @Override
    protected TrackedItemTable createChartWidget() {
        return new TrackedItemTable(this);
    }

    @Override
    protected ViewSettingsDialog createSettingsDialog() {
        return new com.zendeno.frontend.settings.ClassTrackerSettings(getFrontend());
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // On attach, old series are discarded and recording is reset, then the notice card is
        // shown; recording stays disabled for snapshots.
        refreshData();
        graphs.clear();
        recordAction.reset();

        setCurrentCard(RECORD_NOTICE_KEY);
        recordAction.setEnabled(!getFrontend().getSessionController().isSnapshot());
    }

    @Override
    public TimeViewConfig getViewConfig() {
        ProfilingSession session = getFrontend().getSession();
        if (session == null) {
            return EMPTY_STATE;
        }

        return session.getTrackerSettings();
    }

    @Override
    public void stopView() {
        super.stopView();
        recordAction.setEnabled(false);
        recordAction.setRecording(false);
    }

    @Override
    public void refreshContent() {
        super.refreshContent();

        // While the notice card is visible nothing is requested; otherwise the graph refreshes and
        // new heap data is requested.
        if (getCurrentCard().equals(RECORD_NOTICE_KEY)) {
            setCurrentCard(RECORD_NOTICE_KEY);
        } else {
            resumeOrStart();
        }
    }


    public void dataAvailable(DataAvailableEvent event) {
        // Data that arrives while not recording is dropped.
        if (!recordAction.isRecording()) {
            return;
        }

        BaseReply da = event.getData();

        ObjectScope objectScope = getState().getObjectScope();
        // With all objects, only HeapUsageResponse counts and the view manager refreshes a showing
        // view; with recorded objects, only HeapUsageMessage counts.
        switch (objectScope) {
            case ALL_OBJECTS:
                if (da instanceof HeapUsageResponse) {
                    updateCounts((EntrySetResponse) da);
                    if (isShowing()) {
                        getFrontend().getViewManager().refresh(this);
                    }
                }
                break;

            case RECORDED_OBJECTS:
                if (da instanceof HeapUsageMessage) {
                    updateCounts((EntrySetResponse) da);
                }
                break;
        }
    }

    private void updateCounts(EntrySetResponse da) {
        final ClassTrackerSettings settings = getState();
        com.zendeno.core.comm.message.ObjectScope livenessFilter = settings.getLivenessType();

        for (Object s : settings.getSelections()) {
            Selection selection = (Selection) s;
            final ClassTrackerTelemetry telemetry = getGraph(selection);

            int count = 0;
            // A response always counts its entries; a message counts its entries for LIVE or ALL
            // and its heap values for GCED or ALL, so with ALL, 5 live and 3 collected instances
            // give a sample of 8.
            if (da instanceof HeapUsageResponse ||
                da instanceof HeapUsageMessage && (livenessFilter == com.zendeno.core.comm.message.ObjectScope.LIVE || livenessFilter == com.zendeno.core.comm.message.ObjectScope.ALL)) {
                count += countInstances(selection, da.getEntries());
            }
            if (da instanceof HeapUsageMessage && (livenessFilter == com.zendeno.core.comm.message.ObjectScope.GCED || livenessFilter == com.zendeno.core.comm.message.ObjectScope.ALL)) {
                count += countInstances(selection, ((HeapUsageMessage) da).getHeapValues());
            }

            // Each selection gets one sample per message, even a count of 0, and listeners are
            // notified later on the UI thread through invokeLater.
            telemetry.getSeries(telemetry).addSample(count, getFrontend().getSnapshotContext().getTimestamp());
            FrontendApplication.invokeLater(new Runnable() {
                public void run() {
                    telemetry.notifyListeners();
                }
            });
        }
    }


    private int countInstances(Selection selection, Set<ClassHeapStats> classStatsSet) {
        int count = 0;

        // Class selections match one exact name, package selections match by prefix, and any other
        // selection type counts 0.
        if (selection instanceof ClassTrackerSettings.ClassSelection) {
            count = countExact(selection, classStatsSet);
        } else {
            if (selection instanceof ClassTrackerSettings.PackageSelection) {
                count = countPrefix(selection, classStatsSet);
            }
        }

        return count;
    }

    private int countExact(Selection selection, Set<ClassHeapStats> classStatsSet) {
        String name = selection.getName();
        ClassLookup lookup = getFrontend().getSnapshotContext().getClassLookup();

        for (Object classStats : classStatsSet) {
            ClassHeapStats c = (ClassHeapStats) classStats;
            if (c.getLabel(lookup).equals(name)) {
                // Returns the count of the first class whose label matches; when none matches the
                // result is 0.
                return (int) ((ClassHeapStats) classStats).getInstanceCount();
            }
        }

        return 0;
    }

    private int countPrefix(Selection selection, Set<ClassHeapStats> classStatsSet) {
        // The trailing dot makes "com.foo" match "com.foo.Bar" and "com.foo.sub.Baz" but not
        // "com.foobar.Baz".
        String prefix = selection.getName() + ".";
        ClassLookup lookup = getFrontend().getSnapshotContext().getClassLookup();

        long sum = 0;
        for (Object classStats : classStatsSet) {
            ClassHeapStats c = (ClassHeapStats) classStats;
            if (c.getLabel(lookup).startsWith(prefix)) {
                sum += c.getInstanceCount();
            }
        }

        // Counts are summed as long and narrowed to int only on return.
        return (int) sum;
    }


    @Override
    protected void addInfoRows(List<ToolItem> list) {
        final ClassTrackerSettings state = getState();

        ObjectScope objectScope = state.getObjectScope();
        list.add(new ToolItem("Objects", objectScope.toString()));
        // The liveness row is shown only for recorded objects, where the liveness type applies.
        if (objectScope == ObjectScope.RECORDED_OBJECTS) {
            list.add(new ToolItem("Liveness mode", state.getLivenessType().toString()));
        }

        super.addInfoRows(list);
    }

    @Override
    protected BookmarkManager createBookmarkManager() {
        return new BookmarkSupport(this);
    }

    @Override
    protected void configureMenu(MenuBuilder builder) {
        super.configureMenu(builder);
        builder.createItemLast(recordAction, MenuBuilder.PRIORITY_MEDIUM);
    }


    @Override
    protected void configureToolBar(ToolBarBuilder builder) {
        super.configureToolBar(builder);
        builder.createButtonLast(recordAction, ToolBarBuilder.MIDDLE);
    }


    @Override
    public String getTitle() {
        return getName();
    }


    /**
     * All objects use the all-objects view's row limit, recorded objects use the frontend's
     * recorded count, and any other scope returns 0.
     */
    public int getRowCount() {
        switch (getState().getObjectScope()) {
            case ALL_OBJECTS:
                return AllObjectsView.computeRowLimit(getFrontend());
            case RECORDED_OBJECTS:
                return getFrontend().getRecordedCount();
        }

        return 0;
    }

    public boolean isViewEnabled(String viewId) {
        // A view counts as enabled only when recording or showing, and then only the one view that
        // matches the object scope.
        if (!recordAction.isRecording() && !isShowing()) {
            return false;
        }

        ObjectScope objectScope = getState().getObjectScope();

        switch (objectScope) {
            case ALL_OBJECTS:
                return viewId.equals("allObjects");
            case RECORDED_OBJECTS:
                return viewId.equals("heapUsage");
        }

        return false;
    }


    @Override
    public String getViewId() {
        return VIEW_ID;
    }


    @Override
    protected void createActions() {
        super.createActions();
        // Created here rather than in the constructor; buildComponents uses recordAction for the
        // notice panel, so this must run before it.
        recordAction = new RecordAction(this);
    }


    @Override
    protected void buildComponents() {
        super.buildComponents();
        // The graphs map is created here, so methods that use it before buildComponents has run
        // would hit a null.
        graphs = new HashMap<>();
        classTable = new ClassTrackerControls(this);
        noticePanel = new RecordNoticePanel(this, recordAction, "Press", "to record class tracker data");
    }


    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        addCard(noticePanel, RECORD_NOTICE_KEY);
        getTopPanel().add(classTable, BorderLayout.NORTH);
    }


    public void updateRecording(boolean recording) {
        if (recording) {
            setCurrentCard(ENABLED_CARD);
        }
    }


    public boolean startRecording() {
        SessionWindow frontend = getFrontend();

        // The controller is created once and reused on later starts.
        if (controller == null) {
            controller = new TrackerController(frontend);
        }

        FrontendSessionController sessionController = frontend.getSessionController();
        // A frozen session is not asked for heap usage, but the controller still starts.
        if (!sessionController.isFrozen()) {
            sessionController.requestHeapUsage();
        }

        controller.start(true);
        // While the controller is pending, the method returns false without touching the graphs or
        // the table.
        if (controller.isPending()) {
            return false;
        }

        if (controller.isResetRequired()) {
            graphs.clear();
        }

        classTable.refresh();
        if (isShowing()) {
            getFrontend().getViewManager().refresh(this);
        }

        return true;
    }


    public void refreshGraphs() {
        List selections = getState().getSelections();

        // Drops telemetry for selections that are no longer in the settings, then shows the series
        // of the table's selected item.
        Iterator modelIter = graphs.keySet().iterator();
        while (modelIter.hasNext()) {
            Selection s = (Selection) modelIter.next();
            if (!selections.contains(s)) {
                modelIter.remove();
            }
        }

        replaceTelemetry(getGraph(classTable.getSelectedItem()));
        reset();
    }


    private ClassTrackerSettings getState() {
        return getFrontend().getSession().getTrackerSettings();
    }

    /**
     * Creates telemetry on first use, keyed by the selection's describe() text and reset before
     * use, so every selection always has a series.
     */
    private ClassTrackerTelemetry getGraph(Selection selection) {
        ClassTrackerTelemetry t = graphs.get(selection);
        if (t == null) {
            t = new ClassTrackerTelemetry(getFrontend().getSessionController(), selection.describe());
            t.reset();
            graphs.put(selection, t);
        }

        return t;
    }

    private void resumeOrStart() {
        FrontendSessionController sessionController = getFrontend().getSessionController();

        // Nothing is requested when the session is disconnected or frozen.
        if (!sessionController.isConnected() || sessionController.isFrozen()) {
            return;
        }

        refreshGraph();

        // The request matches the object scope: total heap usage for all objects, heap usage for
        // recorded objects.
        switch (getState().getObjectScope()) {
            case ALL_OBJECTS:
                sessionController.requestTotalHeapUsage();
                break;
            case RECORDED_OBJECTS:
                sessionController.requestHeapUsage();
                break;
        }
    }

}
