/*
 * Hosts a session window's monitor views as five tabbed panels and passes each lifecycle call on
 * to all of them. It subscribes to the session controller for two reply types. Thread-set replies
 * replace the cached thread set, and session-status replies pass their cached flag to the record
 * toggle. The toggle is enabled only while the view is shown on a live session, and suspending
 * while it records asks the controller to record monitors. Snapshots carry only the blocking
 * panel's rows; loading one also refreshes the history panel from its cache.
 */
package com.zendeno.frontend.views;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.actions.MonitorViewAction;
import com.zendeno.frontend.monitors.MonitorUsageStatisticsView;
import com.zendeno.frontend.monitoractions.MonitorsToggleAction;
import com.zendeno.frontend.lockgraph.CurrentLockingGraphView;
import com.zendeno.frontend.lockgraph.LockingHistoryGraphView;
import com.zendeno.frontend.views.monitors.usage.CurrentUsageView;
import com.zendeno.frontend.views.monitors.usage.UsageHistoryView;

import java.util.Set;

public class MonitorView extends BaseView implements DataAvailableListener {
    private static final String VIEW_ID = "zendeno.views.monitors";
    private CurrentLockingGraphView currentPanel;
    private LockingHistoryGraphView historyPanel;
    private CurrentUsageView contentionPanel;
    private UsageHistoryView blockingPanel;
    private MonitorUsageStatisticsView chartPanel;
    /**
     * Each ThreadSetReply replaces this set wholesale; it stays null until the first one arrives.
     */
    private Set<ThreadInfo> threadInfos;
    private MonitorsToggleAction recordAction;

    public MonitorView(SessionWindow model, MonitorViewAction actions) {
        super(model, actions, defaultOptions);

        // The panels and recordAction stay null until beforeBuild and buildComponents have run,
        // and every lifecycle method below dereferences them.
        initialize();
        FrontendSessionController sc = model.getSessionController();
        sc.addListener(ThreadSetReply.class, this);
        sc.addListener(SessionStatusReply.class, this);
    }

    public LockingHistoryGraphView getHistoryPanel() {
        return historyPanel;
    }

    public UsageHistoryView getBlockingPanel() {
        return blockingPanel;
    }

    @Override
    public String getViewTitle() {
        return VIEW_ID;
    }

    public MonitorsToggleAction getRecordAction() {
        return recordAction;
    }

    /**
     * synchronized, so one thread-set swap or toggle update finishes before the next starts;
     * replies of any other type are ignored.
     */
    public synchronized void dataAvailable(DataAvailableEvent e) {
        BaseReply msg = e.getData();
        if (msg instanceof ThreadSetReply) {
            updateThreadInfos((ThreadSetReply) msg);
        } else if (msg instanceof SessionStatusReply) {
            handleMonitorEvent((SessionStatusReply) msg);
        }
    }

    private void updateThreadInfos(ThreadSetReply msg) {
        // A LinkedHashSet keeps the reply's order and drops entries equal to an earlier one; the
        // field is assigned only after the set is complete.
        threadInfos = new java.util.LinkedHashSet<ThreadInfo>(java.util.Arrays.asList(msg.getThreadInfos()));
    }

    private void handleMonitorEvent(SessionStatusReply msg) {
        // The reply's cached flag is passed to the toggle unchanged.
        recordAction.setRecordingLater(msg.isCached());
    }

    public Set<ThreadInfo> getThreadInfos() {
        return threadInfos;
    }

    @Override
    public void onStart() {
        currentPanel.startView();
        historyPanel.startView();
        contentionPanel.startView();
        blockingPanel.startView();
        chartPanel.startView();
    }

    @Override
    public void onStop() {
        currentPanel.stopView();
        historyPanel.stopView();
        contentionPanel.stopView();
        blockingPanel.stopView();
        chartPanel.stopView();
    }

    @Override
    public void onReset() {
        currentPanel.resetView();
        historyPanel.resetView();
        contentionPanel.resetView();
        blockingPanel.resetView();
        chartPanel.resetView();
        recordAction.setRecordingState(false);
        recordAction.clearRecorded();
    }

    @Override
    public void onShow() {
        currentPanel.showView();
        historyPanel.showView();
        contentionPanel.showView();
        blockingPanel.showView();
        chartPanel.showView();
        // Recording can be toggled only on a live session, never while a snapshot is displayed.
        recordAction.setEnabled(!getModel().getSessionController().isSnapshot());
    }

    @Override
    public void onHide() {
        // Hiding both disables the toggle and stops recording; onShow enables it again but leaves
        // recording off.
        recordAction.setEnabled(false);
        recordAction.setRecordingState(false);
    }

    @Override
    public void onSuspend() {
        // Acts only while the toggle is recording; otherwise the controller's monitor recording is
        // left as it is.
        if (recordAction.isRecording())
            getModel().getSessionController().setRecordMonitors(true);
    }

    @Override
    public void writeSettings(Snapshot snapshot) {
        // Only the blocking panel's rows are written into a snapshot.
        blockingPanel.writeRows(snapshot);
    }

    @Override
    public void readSettings(Snapshot snapshot) {
        blockingPanel.readRows(snapshot);
        historyPanel.updateFromCache(snapshot);
    }

    @Override
    protected void beforeBuild() {
        super.beforeBuild();
        recordAction = new MonitorsToggleAction(this);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        currentPanel = new CurrentLockingGraphView(this);
        historyPanel = new LockingHistoryGraphView(this);
        contentionPanel = new CurrentUsageView(this);
        blockingPanel = new UsageHistoryView(this);
        chartPanel = new MonitorUsageStatisticsView(this);

        FrontendSessionController sc = getModel().getSessionController();

        // Four panels become controller triggers; chartPanel is not registered, so only the
        // lifecycle calls drive it.
        sc.addTrigger(currentPanel);
        sc.addTrigger(historyPanel);
        sc.addTrigger(contentionPanel);
        sc.addTrigger(blockingPanel);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // Tab order differs from construction order: current, contention, history, blocking,
        // chart.
        addView(currentPanel.getTitle(), currentPanel);
        addView(contentionPanel.getTitle(), contentionPanel);
        addView(historyPanel.getTitle(), historyPanel);
        addView(blockingPanel.getTitle(), blockingPanel);
        addView(chartPanel.getTitle(), chartPanel);
    }
}
