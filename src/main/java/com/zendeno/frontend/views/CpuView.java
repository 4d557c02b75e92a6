/*
 * Hosts the CPU section: a call tree, hot spots, a call graph, method statistics and a tracer
 * tree, with a thread filter toolbar and a CPU recording action. Each lifecycle callback goes to
 * the five sub-views in the same order. Thread set replies store the chosen threads and allow
 * filter updates. Status replies collect newly seen methods into a pending list, which the status
 * panel counts and showPendingDialog offers for the method filter.
 */
package com.zendeno.frontend.views;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelection;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.actions.CpuViewAction;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.methods.MethodRef;
import com.zendeno.frontend.views.cpu.PendingSamplesDialog;
import com.zendeno.frontend.calltree2.CallTreeView;
import com.zendeno.frontend.calltree2.HotSpotView;
import com.zendeno.frontend.callgraph.CallGraphView2;
import com.zendeno.frontend.methodstats.MethodStatisticsView;
import com.zendeno.frontend.views.cpu.recording.SequenceConfig;
import com.zendeno.frontend.cpu.tracer.TreeView;
import com.zendeno.frontend.calltree.ThreadFilterControls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CpuView extends BaseView implements DataAvailableListener {

    private static final String viewId = "zendeno.views.cpu";

    private CallTreeView methodTree;
    private HotSpotView hotSpotTree;
    private CallGraphView2 chart;
    private MethodStatisticsView timeline;
    private TreeView threadList;
    private ThreadFilterControls toolbar;
    private ThreadSelection threadFilter;

    private Set<ThreadInfo> selectedThreads;

    /**
     * Stays true until the first thread set reply arrives, and becomes true again after onReset;
     * while it is true, updateFilter does nothing.
     */
    private boolean needsRefresh = true;
    private SequenceConfig actions;

    /**
     * Methods named by status replies that are neither pending nor in the method filter, with no
     * duplicates. The reply path and the dialog path lock on the list itself.
     */
    private final List<MethodRef> pendingSamples = new ArrayList<MethodRef>();

    private PendingSamplesDialog pendingDialog;

    /**
     * Each CPU view gets its own options with call recording on, rather than the shared
     * defaultOptions.
     */
    private static TreeModelHolder<SessionWindow> createOptions() {
        SessionFrame options = new SessionFrame();
        options.setCallRecording(true);
        return options;
    }

    public CpuView(SessionWindow window, CpuViewAction action) {
        super(window, action, createOptions());
        // Listeners are added after setupView because dataAvailable dereferences toolbar and
        // actions, which the build steps assign.
        setupView();

        FrontendSessionController controller = window.getSessionController();
        controller.addListener(ThreadSetReply.class, this);
        controller.addListener(SessionStatusReply.class, this);
    }

    @Override
    public String getViewTitle() {
        return viewId;
    }

    /** Brings the call graph to front. */
    public void refreshChart() {
        selectView(chart);
    }

    /** Brings the call tree to front and asks for its data again. */
    public void refreshMethodTree() {
        selectView(methodTree);
        methodTree.refreshView();
    }

    /** Brings the hot spots to front and asks for their data again. */
    public void refreshHotSpotTree() {
        selectView(hotSpotTree);
        hotSpotTree.refreshView();
    }

    /** Refreshes the CPU views, as after new data arrived or the filters changed. */
    public void refreshCpu(boolean force, boolean all) {
        // The all flag becomes the second parameter of refreshViews, so true fetches both trees
        // even when they are hidden.
        refreshViews(force, all);
    }

    /** Drops the cached trees when the connection is gone. */
    public void resetCpu() {
        clearCaches();
        toolbar.setPanelsEnabled(false);
    }

    /** Names of the methods whose recording goes on while the session is frozen. */
    public FreezeFilters getFreezeFilters() {
        return freezeFilters;
    }

    /**
     * Names sent with a freeze request: the recording of these keeps running while the views are
     * frozen. Empty unless filters are added.
     */
    public static class FreezeFilters {
        private final Set<String> names = new java.util.LinkedHashSet<String>();

        public Set<String> getNames() {
            return names;
        }
    }

    private final FreezeFilters freezeFilters = new FreezeFilters();

    public SequenceConfig getActions() {
        return actions;
    }

    public ThreadFilterControls getToolbar() {
        return toolbar;
    }

    /** Shows the call graph for a method id. */
    public void showCallGraph(Long methodId) {
        selectView(chart);
        chart.calculateCallGraph(methodId);
    }

    @Override
    public void onStart() {
        // The same five sub-views, in the same order, receive each lifecycle callback, including
        // the method statistics view, which is not registered as a controller trigger.
        methodTree.startView();
        hotSpotTree.startView();
        chart.startView();
        timeline.startView();
        threadList.startView();
    }

    @Override
    public void onReset() {
        toolbar.reset();
        toolbar.setPanelsEnabled(false);

        methodTree.resetView();
        hotSpotTree.resetView();
        chart.resetView();
        timeline.resetView();
        threadList.resetView();

        // Filter changes are ignored again until the next thread set reply. Emptying the pending
        // list brings the status panel count back to zero.
        needsRefresh = true;
        actions.reset();

        pendingSamples.clear();
        notifyPendingCount();
    }

    @Override
    public void onStop() {
        methodTree.stopView();
        hotSpotTree.stopView();
        chart.stopView();
        timeline.stopView();
        threadList.stopView();
    }

    @Override
    public void onShow() {
        SessionWindow window = getWindow();

        methodTree.showView();
        hotSpotTree.showView();
        chart.showView();
        timeline.showView();
        threadList.showView();

        toolbar.setPanelsEnabled(true);
        // Recording can be toggled only for live sessions, not snapshots, and the check mark
        // mirrors the session's CPU recording setting.
        actions.setEnabled(!window.getSessionController().isSnapshot());
        actions.setChecked(window.getSession().getProfilingSettings().isCpuRecordingEnabled());
    }

    @Override
    public void onHide() {
        methodTree.hideView();
        hotSpotTree.hideView();
        chart.hideView();
        timeline.hideView();
        threadList.hideView();

        // Because the action is unchecked here, a later onSuspend sends no recording request.
        actions.setEnabled(false);
        actions.setChecked(false);

        toolbar.setPanelsEnabled(false);
    }

    @Override
    public void onSuspend() {
        methodTree.suspendView();
        hotSpotTree.suspendView();
        chart.suspendView();
        timeline.suspendView();
        threadList.suspendView();

        // Only a checked action sends a request, and that request always turns recording on; an
        // unchecked action leaves the controller's setting alone.
        if (actions.isChecked()) {
            getWindow().getSessionController().setRecordCpu(true);
        }
    }

    @Override
    public void writeSettings(Snapshot snapshot) {
        threadList.writeTraces(snapshot);
    }

    @Override
    public void readSettings(Snapshot state) {
        threadList.readTraces(state);
    }

    public Set<ThreadInfo> getSelectedThreads() {
        return selectedThreads;
    }

    public ThreadSelection getThreadFilter() {
        return threadFilter;
    }

    public void setThreadFilter(ThreadSelection threadFilter) {
        this.threadFilter = threadFilter;
    }

    public void updateFilter() {
        // Before the first thread set arrives there is nothing to filter. After that, the filter
        // goes to the call tree and the hot spots, and only the views that are showing fetch data.
        if (!needsRefresh) {
            methodTree.applyThreadFilter(threadFilter);
            hotSpotTree.applyThreadFilter(threadFilter);
            refreshViews(false, false);
        }
    }

    @Override
    public synchronized void dataAvailable(DataAvailableEvent event) {
        BaseReply reply = event.getData();
        if (getWindow().getSession() == null) {
            return;
        }
        if (reply instanceof ThreadSetReply) {
            handleSnapshot((ThreadSetReply)reply);
        } else if (reply instanceof SessionStatusReply) {
            handleSelectionEvent((SessionStatusReply)reply);
        }
    }

    private void handleSnapshot(ThreadSetReply reply) {
        needsRefresh = false;
        // The reply's array is copied into an ordered set, which drops duplicates and does not
        // depend on the array afterwards.
        selectedThreads = new java.util.LinkedHashSet<ThreadInfo>(java.util.Arrays.asList(reply.getThreadInfos()));
        toolbar.applyFilter();
    }

    private void handleSelectionEvent(SessionStatusReply reply) {
        ProfilingSession session = getWindow().getSession();

        // Nothing is collected when the reply has no ids or prompting is off, but setActive below
        // runs for every status reply. Example: ids 5, 7, 5 with 7 already in the filter add a
        // single entry for 5. Unresolved ids are skipped, and contains compares with
        // MethodRef.equals.
        if (reply.getIds().size() > 0 && session.getProfilingSettings().isPromptForNewMethods()) {
            synchronized (pendingSamples) {
                List<MethodRef> list = session.getMethodFilter().getMethods();
                for (Long methodId : reply.getIds()) {
                    MethodInfo2 method = getWindow().getMainPanel().findMethod(methodId);
                    if (method != null) {
                        MethodRef ref = new MethodRef(method);
                        if (!pendingSamples.contains(ref) && !list.contains(ref)) {
                            pendingSamples.add(ref);
                        }
                    }
                }
                notifyPendingCount();
            }
        }
        actions.setActive(reply.isActive());
    }

    private void notifyPendingCount() {
        // The size is read when the runnable runs on the event thread, so the label shows the list
        // as it is at that moment, not at the time of the call.
        FrontendApplication.runOnEventThread(new Runnable() {
            @Override
            public void run() {
                CpuView.this.getWindow().getStatusPanel().updateOverheadLabel(pendingSamples.size());
            }
        });
    }

    public void showPendingDialog() {
        SessionWindow window = getWindow();

        synchronized (pendingSamples) {
            // An empty list opens no dialog. The dialog is created on first use and then reused,
            // and it receives the samples while the lock is held.
            if (pendingSamples.size() == 0) {
                return;
            }
            if (pendingDialog == null) {
                pendingDialog = new PendingSamplesDialog(window);
            }
            pendingDialog.setSamples(pendingSamples);
        }

        pendingDialog.setVisible(true);

        // Canceling keeps the pending list unchanged; any other outcome clears it, whatever was
        // selected.
        if (pendingDialog.isCanceled()) {
            return;
        }

        synchronized (pendingSamples) {
            pendingSamples.clear();
            notifyPendingCount();
        }

        List<MethodRef> samples = pendingDialog.getSelectedSamples();
        boolean forever = pendingDialog.isDontAskAgain();
        // Example: with A and B pending and only A selected, the list is cleared, A joins the
        // method filter and the settings are applied. B comes back only if a later status reply
        // names it.
        if (samples.size() == 0 && !forever) {
            return;
        }

        ProfilingSession session = window.getSession();

        List<MethodRef> list = session.getMethodFilter().getMethods();
        list.addAll(samples);

        // Choosing not to be asked again also turns prompting off for the session and sets its
        // template id to the empty string.
        if (forever) {
            session.getProfilingSettings().setPromptForNewMethods(false);
            session.setTemplateId("");
        }

        window.applySettingsIfNeeded(window.getFrame(), true);
    }

    // The second flag requests the trees even when they are not showing.
    public void refreshViews(boolean force, boolean invert) {
        if (!getWindow().getSessionController().isConnected()) {
            return;
        }

        if (invert || methodTree.isShowing()) {
            // Without the second flag, only the trees that are currently showing fetch data.
            methodTree.requestCallTree(force, false);
        }

        if (invert || hotSpotTree.isShowing()) {
            hotSpotTree.requestData(force);
        }
    }

    public void clearCaches() {
        methodTree.clearCache();
        hotSpotTree.clearCache();
    }

    @Override
    protected void beforeBuild() {
        super.beforeBuild();

        // The recording action is shared with the status panel, which binds it as the CPU
        // recording control.
        actions = new SequenceConfig(this);
        getWindow().getStatusPanel().bindCpuRecording(actions);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();

        toolbar = new ThreadFilterControls(this);
        toolbar.setPanelsEnabled(false);

        methodTree = new CallTreeView(this);
        hotSpotTree = new HotSpotView(this);
        chart = new CallGraphView2(this);
        timeline = new MethodStatisticsView(this);
        threadList = new TreeView(this);

        FrontendSessionController controller = getWindow().getSessionController();
        controller.addTrigger(methodTree);
        controller.addTrigger(hotSpotTree);
        controller.addTrigger(chart);
        controller.addTrigger(threadList);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        addView(methodTree.getName(), methodTree);
        addView(hotSpotTree.getName(), hotSpotTree);
        addView(chart.getName(), chart);
        addView(timeline.getName(), timeline);
        addView(threadList.getName(), threadList);
    }
}
