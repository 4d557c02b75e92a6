/*
 * Drives a heap-walker card view over a profiled session. It requests a heap dump, takes the first
 * object set that comes back as the snapshot, and then lets the user narrow it step by step into
 * further object sets, each with its own stored settings. Every request records its id in
 * requestId, and dataAvailable and progressAvailable drop anything carrying another id. Accepted
 * replies are handled on the Swing thread: a StatusMessage (a new object set) goes to
 * handleSnapshotResponse, and every other reply goes to dispatchResponse. A queue of navigation
 * steps, built by selectFromContext, is replayed one step per reply until it is empty. Shared
 * state is read and written under getLock(), and listeners added in afterBuild are removed again
 * in releaseResources.
 */
package com.zendeno.frontend.views.heapwalker;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.events.ProgressEvent;
import com.zendeno.core.comm.events.ProgressListener;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ClassStatsReply;
import com.zendeno.core.comm.messages.CounterListReply;
import com.zendeno.core.comm.messages.FrameListReply;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.ListItemsMessage;
import com.zendeno.core.comm.messages.RecordListReply;
import com.zendeno.core.comm.messages.RecordListWrapper;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.comm.messages.SingleValueReply;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.comm.messages.TimeStampMessage;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.comm.message.FlagsMessage;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.PackageStats;
import com.zendeno.core.heapdump.SortOrder;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.settings.HeapWalkerSettings;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.views.card.CardPanelView;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.HeapWalkerViewConfig;
import com.zendeno.frontend.aggregation.AggregationContext;
import com.zendeno.frontend.view.descriptions.ObjectFilterDescription;
import com.zendeno.frontend.heapwalker.toolbar.BackwardAction;
import com.zendeno.frontend.heapwalker.toolbar.ForwardAction;
import com.zendeno.frontend.heapwalker.toolbar.HeapWalkerStartAction;
import com.zendeno.frontend.heapwalker.toolbar.ShowSelectionStepsAction;
import com.zendeno.frontend.heapwalker.toolbar.TakeHeapSnapshotAction;
import com.zendeno.frontend.memory.views.HeapSnapshotPanel;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.AllocationsAction;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.heapwalker.view.action.TimeAction;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.heapwalker.HeapSnapshotOptions;
import com.zendeno.frontend.heapwalker.ObjectSetViewDialog;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.ui.widgets.DialogResult;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Registered for many reply types in afterBuild. It receives both data replies and progress
 * events, and both are filtered by the current request id.
 */
public class HeapWalkerView extends CardPanelView<SessionWindow>
        implements DataAvailableListener,
                   ProgressListener {

    public static final String WAITING_MESSAGE = "Waiting for new object set ...";

    /**
     * Fallback id returned by getViewId when the view panel is missing, hidden or has no current
     * view name.
     */
    private static final String VIEW_ID = "zendeno.views.heapwalker";

    /**
     * Card names under which layoutComponents adds waitPanel and viewPanel; showCard and
     * getCurrentCardName compare against them.
     */
    private static final String WAIT_CARD = "waitCard";
    private static final String VIEW_CARD = "viewCard";

    /**
     * Returned as the settings view. refresh swaps it out for null while the view card is not
     * shown, and clearPendingFlag puts it back.
     */
    private HeapWalkerSettings heapPanel;
    /**
     * currentSet is the object set on display. previousSet is the set that was current when
     * beginSelection started a new selection.
     */
    private StatusMessage currentSet, previousSet;
    /**
     * The first object set received after resetState, i.e. the whole heap snapshot; comparing
     * currentSet to it by reference tells whether the full snapshot is shown.
     */
    private StatusMessage snapshotSet;
    /**
     * Filter describing the selection step in progress or on display. beginSelection replaces it,
     * setCurrentSet and restoreSelection restore the one stored for a set, and resetState creates
     * a fresh ObjectFilterDescription.
     */
    private CallFilter selectionState;
    private SnapshotController snapshotController;
    /**
     * One PathFinderSettings per object set received. While this map is empty, the next
     * StatusMessage is handled as a new snapshot rather than as a narrowed selection.
     */
    private Map<StatusMessage, PathFinderSettings> viewsBySet;

    /**
     * Id of the one request whose replies and progress are accepted, matched by equality. stopView
     * sets it to -1, and each request method overwrites it, so replies to older requests are
     * dropped.
     */
    private int requestId = -1;
    private int heapDumpId;

    /**
     * Returned by getCurrentSettings while no set is current, so setters such as setSortOrder have
     * an object to write into.
     */
    private PathFinderSettings emptyView;
    /**
     * True from beginSelection until handleSnapshotResponse finishes with the reply;
     * cancelSelection uses it to decide whether to restore the previous filter.
     */
    private boolean selectionPending = false;
    /**
     * View action to open for the next object set; cleared once a set is shown and on resetState.
     */
    private HeapViewAction pendingView;
    private TakeHeapSnapshotAction snapshotAction;
    private HeapWalkerStartAction classesAction;
    private ForwardAction loadAction;
    private BackwardAction saveAction;
    private ShowSelectionStepsAction toggleAction;
    /**
     * Taken from the menu check box in configureMenu and set on the toolbar toggle in
     * configureToolBar, so both controls show one selected state.
     */
    private ButtonModel toggleModel;

    private HeapSnapshotPanel waitPanel;
    private HeapViewPanel viewPanel;
    /**
     * Set when a snapshot set arrives and cleared by resetState.
     */
    private boolean newSnapshotTaken;

    private HeapSnapshotOptions snapshotOptions;

    /**
     * Queue of navigation steps built by selectFromContext, or null when none is running.
     * showViewCard switches cards only while it is null, so the wait card stays up during a
     * replay.
     */
    private LinkedList<Object> pendingNavigations;
    /**
     * Copied from the snapshot options dialog before a dump, and read by resetState when it builds
     * the new ObjectFilterDescription.
     */
    private boolean allowSubclasses, allowArrays;
    /**
     * False while selectFromContext waits for a new snapshot, and true once a StatusMessage has
     * been handled; navigation steps continue only after that.
     */
    private boolean selectionLoaded;
    /**
     * Dialog asking which view to open for a new object set; created on first use and reused
     * afterwards.
     */
    private ObjectSetViewDialog referrerView;
    private HeapQueries heapQueries;
    /**
     * Kept in a field so that releaseResources removes the same listener instance that afterBuild
     * added.
     */
    private DataAvailableListener sessionStatusListener;
    /**
     * Set by suspendView and cleared by showView, so resumeViews only runs after a suspend.
     */
    private boolean suspended;
    /** Stored with a snapshot file: recording while a heap snapshot of the session is held. */
    private boolean recording, sampling, tracing;

    /**
     * Integer division truncates at each step. For example, 0 gives "n/a", 5000 gives "5000
     * bytes", 20000 gives 20000/1024 = 19, i.e. "19 kB", and 15000000 gives 14648/1024 = 14, i.e.
     * "14 MB". Sizes below 10000, negative ones included, stay in bytes.
     */
    public static String formatSize(long size) {
        String result;
        if (size == 0)
            result = "n/a";
        else if (size >= 10000000)
            result = String.valueOf(size / 1024 / 1024) + " MB";
        else if (size >= 10000)
            result = String.valueOf(size / 1024) + " kB";
        else
            result = String.valueOf(size) + " bytes";

        return result;
    }

    /**
     * beforeBuild hands snapshotController to three actions, so it and the other helpers are
     * assigned before initialize() builds the view.
     */
    public HeapWalkerView(com.zendeno.frontend.views.HeapWalkerView parentView) {
        super(parentView);
        snapshotController = new SnapshotController(this);
        viewsBySet = new HashMap<StatusMessage,PathFinderSettings>();
        emptyView = new PathFinderSettings();
        heapQueries = new HeapQueries(this);
        setTitle("Heap Walker");
        initialize();
    }

    /**
     * Disabling switches every action and panel button off. Enabling refreshes the snapshot
     * controller and does not touch the forward and back actions.
     */
    public void setControlsEnabled(boolean enabled)
    {
        viewPanel.setButtonsEnabled(enabled);
        snapshotAction.setEnabled(enabled);
        toggleAction.setEnabled(enabled);

        if (enabled) {
            snapshotController.refresh();
            // The "classes" action returns to the full snapshot, so it is only useful while a
            // narrowed set is shown.
            classesAction.setEnabled(currentSet != snapshotSet);
        }
        else {
            loadAction.setEnabled(false);
            saveAction.setEnabled(false);
            classesAction.setEnabled(false);
        }
    }

    public StatusMessage getCurrentSet() {
        return currentSet;
    }

    public StatusMessage getSnapshotSet() {
        return snapshotSet;
    }

    public boolean isAllowSubclasses() {
        return allowSubclasses;
    }

    public void setAllowSubclasses(boolean allowSubclasses) {
        this.allowSubclasses = allowSubclasses;
    }

    public boolean isAllowArrays() {
        return allowArrays;
    }

    public void setAllowArrays(boolean allowArrays) {
        this.allowArrays = allowArrays;
    }

    /**
     * Reports the name of the current sub-view while the view panel is visible, so the id follows
     * the view the user is looking at.
     */
    @Override
    public String getViewId() {
        String result = null;

        if (viewPanel == null)
            return VIEW_ID;

        if (viewPanel.isVisible())
            result = viewPanel.getCurrentViewName();

        if (result == null)
            result = VIEW_ID;

        return result;
    }

    /**
     * For a set already in viewsBySet, the filter stored with it becomes the selection state
     * again. An unknown set leaves selectionState as it was.
     */
    public void setCurrentSet(StatusMessage currentSet) {
        this.currentSet = currentSet;
        PathFinderSettings view = viewsBySet.get(currentSet);
        if (view != null)
            selectionState = view.getCallFilter();
        viewPanel.setViewsEnabled(false);
    }

    public StatusMessage getPreviousSet() {
        return previousSet;
    }

    public boolean isSelectionPending() {
        return selectionPending;
    }

    public boolean isNewSnapshotTaken() {
        return newSnapshotTaken;
    }

    public void setNewSnapshotTaken(boolean newSnapshotTaken) {
        this.newSnapshotTaken = newSnapshotTaken;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isSampling() {
        return sampling;
    }

    public void setSampling(boolean sampling) {
        this.sampling = sampling;
    }

    public boolean isTracing() {
        return tracing;
    }

    public void setTracing(boolean tracing) {
        this.tracing = tracing;
    }

    public int getHeapDumpId() {
        return heapDumpId;
    }

    public HeapQueries getSnapshotId() {
        return heapQueries;
    }

    public SnapshotController getSnapshotController() {
        return snapshotController;
    }

    /**
     * Returns null when the model has no profiling session; callers below treat null as "ignore
     * the event".
     */
    public HeapWalkerViewConfig getSnapshotInfo() {
        HeapWalkerViewConfig config = null;

        ProfilingSession session = getModel().getProfilingSession();
        if (session != null)
            config = session.getHeapWalkerConfig();

        return config;
    }

    /**
     * Only events whose class name equals the configured class name trigger a refresh; all others
     * return early.
     */
    public void onSnapshotLoaded(ChartEvent event) {
        synchronized (getLock()) {
            HeapWalkerViewConfig info = getSnapshotInfo();
            if (info == null || !event.getClassName().equals(info.getClassName()))
                return;

            viewPanel.refreshCurrentView();
        }
    }

    /**
     * Besides refreshing, it copies the "show selection steps" setting back into the shared toggle
     * model, because the event may carry a changed configuration.
     */
    @Override
    public void onEvent(ChartEvent event) {
        super.onEvent(event);
        synchronized (getLock()) {
            HeapWalkerViewConfig info = getSnapshotInfo();
            if (info == null || !event.getClassName().equals(info.getClassName()))
                return;

            syncToggleState();
            viewPanel.refreshOnEvent(event);
            viewPanel.refreshCurrentView();
        }
    }

    /**
     * While the wait card or empty card is shown, the settings view is cleared by passing null.
     */
    @Override
    public void refresh() {
        super.refresh();

        if (!getCurrentCardName().equals(VIEW_CARD))
            updateSettingsView(null);
    }

    /**
     * recording starts false here and is set to true by handleSnapshotResponse when a snapshot set
     * arrives.
     */
    @Override
    public void startView() {
        super.startView();
        setControlsEnabled(true);
        recording = false;
    }

    public void setToolbarAction(Action action) {
        setUpdatesAction(action);
    }

    /**
     * Reinstalls heapPanel as the settings view, undoing the null that refresh sets while the view
     * card is hidden.
     */
    public void clearPendingFlag() {
        updateSettingsView(heapPanel);
    }

    /**
     * Progress for a superseded request is dropped. During snapshot creation the wait panel is
     * showing and gets the status; otherwise the view panel shows it.
     */
    public void progressAvailable(ProgressEvent event) {
        if (event.getEventId() != requestId)
            return;

        if (waitPanel.isShowing())
            waitPanel.onSnapshotStatus(event);
        else
            viewPanel.handleStatus(event);
    }

    /**
     * The id check runs under the lock on the calling thread. The reply is then handled later on
     * the Swing thread.
     */
    public void dataAvailable(DataAvailableEvent event) {
        final BaseReply reply = event.getData();
        // replies to requests that have been superseded are ignored
        synchronized (getLock()) {
            if (reply.getRequestId() != requestId)
                return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (getLock()) {
                    viewPanel.clearProgress();
                    // A StatusMessage is always a new object set, from a dump or from
                    // beginSelection. Handling it sets selectionLoaded, which lets a pending
                    // navigation go on with the next data reply.
                    if (reply instanceof StatusMessage) {
                        handleSnapshotResponse(reply);
                        selectionLoaded = true;
                    }
                    else {
                        dispatchResponse(reply);
                        // The next navigation step is queued behind the current event, so it runs
                        // after this reply has been fully handled and the lock released. For
                        // example, after a new snapshot the first data reply starts the replay.
                        if (pendingNavigations != null && selectionLoaded) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    processNavigation();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Reached through its own listener, so it is not filtered by request id. A failed session
     * status starts a dump using the stored options and no dialog. The options object is created
     * first because startHeapDump reads it when newFilter is false.
     */
    private void onSessionStatus(SessionStatusReply reply) {
        if (reply.isFailed()) {
            ensureSnapshotOptions();
            startHeapDump(false, false);
        }
    }

    /**
     * An empty viewsBySet marks the reply as the snapshot itself; otherwise the reply is the
     * result of the selection step in selectionState.
     */
    public void handleSnapshotResponse(BaseReply baseReply) {
        synchronized (getLock()) {
            StatusMessage reply = (StatusMessage) baseReply;

            HeapViewAction firstView = null;
            String command = HeapViewAction.newDataSetCommand;

            if (viewsBySet.size() == 0) {
                boolean error = reply.isError();
                if (error) {
                    if (reply.getError() != null)
                        getSession().showError(reply.getError());
                    else
                        FrontendApplication.showMessage(getModel().getWindow(), "The heap snapshot could not be taken due to a JVM error.\nPlease try again at a later time.",
                        JOptionPane.ERROR_MESSAGE);
                }

                boolean snapshot = getSession().isSnapshot();
                snapshotAction.setEnabled(!snapshot);

                // Parsed as error || (liveCount == 0 && snapshot). An error always ends on the
                // empty card. An empty live session still goes on and shows the empty snapshot.
                if (error || reply.getLiveCount() == 0 && snapshot) {
                    showEmptyCard();
                    pendingNavigations = null;
                    selectionPending = false;
                    return;
                }

                // The snapshot opens in the classes view, with historyCommand instead of
                // newDataSetCommand.
                snapshotSet = reply;
                newSnapshotTaken = true;
                recording = true;
                firstView = viewPanel.getClassesButton();
                command = HeapViewAction.historyCommand;
            }
            else
                selectionState.setFilter(reply);

            if (firstView == null) {
                // For hprof snapshots an allocation or time view requested as the next view is
                // replaced by the data view.
                if (getModel().getSessionController().isHprofSnapshot() &&
                    (pendingView instanceof AllocationsAction || pendingView instanceof TimeAction))
                    pendingView = viewPanel.getDataButton();

                // The helper dialog is shown only when the configuration enables it and no
                // navigation is replaying, so a replay is never interrupted by a question.
                if (hasPendingCommand() && pendingNavigations == null) {
                    if (referrerView == null)
                        referrerView = new ObjectSetViewDialog(viewPanel);
                    referrerView.setReferenceMode(viewPanel.getReferencesView().getSelectedMode());
                    referrerView.setAllocationMode(viewPanel.getAllocationsView().getSelectedViewType());
                    referrerView.selectRadioFor(pendingView);
                    referrerView.showSummary(describeSet(reply));

                    referrerView.setViewVisible(true);
                    // A null view means no view was chosen. The current view is then reloaded, and
                    // the code below keeps the old set current.
                    firstView = referrerView.getSelectedView();

                    if (firstView != null)
                        firstView.bindHeapWalker(referrerView);
                    else
                        viewPanel.reloadCurrentView();

                    if (referrerView.isDoNotShowAgain())
                        disableViewHelper();
                }
                else
                    firstView = pendingView != null ? pendingView : viewPanel.getClassesButton();
            }

            // When a view was chosen, the set is registered with its filter, made current, pushed
            // as a history step and opened. Otherwise the previous set's filter is restored and
            // the new set is not recorded.
            if (firstView != null) {
                viewsBySet.put(reply, new PathFinderSettings(reply, selectionState, this));
                currentSet = reply;
                // The step is pushed first, so that the status counts it.
                viewPanel.getDetailsPanel().pushEntry(selectionState);
                // Writes the set description, step count and sizes into selectionState before the
                // view action runs.
                updateStatus();
                firstView.actionPerformed(new ActionEvent(this, 0, command));
                snapshotController.select(currentSet);
                pendingView = null;
            }
            else if (currentSet != null)
                restoreSelection();

            // Both branches end here, so the busy state and the pending flag are cleared whether
            // or not the new set was kept.
            viewPanel.getDetailsPanel().setBusy(false);
            selectionPending = false;
        }
    }

    /**
     * Discards the filter set by beginSelection and goes back to the one stored for the current
     * set. Nothing changes when the current set has no entry.
     */
    private void restoreSelection() {
        PathFinderSettings oldView = viewsBySet.get(currentSet);
        if (oldView != null)
            selectionState = oldView.getCallFilter();
    }

    /**
     * Compares references; it is also true when both are still null before the first snapshot.
     */
    public boolean isCurrentSnapshot() {
        return currentSet == snapshotSet;
    }

    /**
     * The view switch bar is enabled only while the full snapshot is shown.
     */
    public void updateSnapshotActions() {
        viewPanel.getViewSwitchBar().setEnabledState(currentSet == snapshotSet);
    }

    private void stopCurrentView() {
        viewPanel.stopCurrentView();
    }

    /**
     * Each request method below stops the running view, sends one request and stores its id, so
     * only replies to this request are accepted afterwards.
     */
    public void requestReferrers(StatusMessage set) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().requestHeapClasses(set);
        }
    }

    public void requestInstances(StatusMessage set, int page, int pageSize, CallTreeNode selection, List<CallTreeNode.NodeValues> path) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().requestHeapAllocations(set, page, pageSize, selection, path);
        }
    }

    public void requestObjectsPaged(StatusMessage set, int partition, boolean sortElements) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().requestAllocationHotspots(set, partition, sortElements);
        }
    }

    public void requestReferences(StatusMessage set) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().requestHeapChrono(set);
        }
    }

    /**
     * The expanded flag is stored in the current set's settings before the request goes out.
     */
    public void requestRetained(StatusMessage set, boolean expanded) {
        synchronized (getLock()) {
            stopCurrentView();
            getCurrentSettings().setHoldersRequested(expanded);
            requestId = getSession().requestCumulIncomingReferences(set, expanded);
        }
    }

    public void requestDump(StatusMessage set) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().requestCumulOutgoingReferences(set);
        }
    }

    public void requestMonitor(ClassInfo classInfo) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().requestClassData(classInfo);
        }
    }

    public void requestFields(StatusMessage set, boolean includeSubclasses, SortOrder sorting) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().requestHeapItemData(set, includeSubclasses, sorting);
        }
    }

    /**
     * The only request method here that does not stop the current view before sending.
     */
    public void requestObjectsOf(Long selection, int pageSize, boolean enumAll, boolean enumArray) {
        synchronized (getLock()) {
            requestId = getSession().requestPathToRoot(selection, pageSize, enumAll, enumArray);
        }
    }

    public void requestObjectById(int heapId) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().setHeapDeepSize(heapId);
        }
    }

    public void requestObjectsOfSet(StatusMessage selection) {
        synchronized (getLock()) {
            stopCurrentView();
            requestId = getSession().requestBiggestObjects(selection.getSetId());
        }
    }

    /**
     * With no current set, the sort order goes into emptyView.
     */
    public void onSelectionChanged(SortOrder sortOrder) {
        synchronized (getLock()) {
            getCurrentSettings().setSortOrder(sortOrder);
        }
    }

    /**
     * Returns null for a current set that has no entry in viewsBySet.
     */
    public PathFinderSettings getCurrentSettings() {
        return currentSet == null ? emptyView : viewsBySet.get(currentSet);
    }

    /**
     * Setting requestId to -1 makes replies and progress still in flight for this view match no
     * request.
     */
    @Override
    public void stopView() {
        super.stopView();
        setControlsEnabled(false);
        viewPanel.suspendViews();
        showEmptyCard();
        requestId = -1;
    }

    /**
     * Drops every object set and returns to the empty card. The toggle is re-read from the
     * configuration before resetState runs.
     */
    @Override
    public void resetView() {
        super.resetView();
        classesAction.setEnabled(false);
        toggleAction.setEnabled(false);
        syncToggleState();
        resetState();
        showEmptyCard();
    }

    @Override
    public void suspendView() {
        super.suspendView();
        viewPanel.suspendViews();
        suspended = true;
    }

    /**
     * Shown again after a suspend (a frozen session is unfrozen): the suspended views work again.
     */
    @Override
    public void showView() {
        super.showView();
        // resumeViews runs only if suspendView ran first, so a plain show does not resume
        // anything.
        if (suspended) {
            suspended = false;
            viewPanel.resumeViews();
        }
    }

    @Override
    public void closeView() {
        super.closeView();
        // Unregisters every listener added in afterBuild.
        releaseResources();
    }

    @Override
    public SettingsView getSettingsView() {
        return heapPanel;
    }

    public TakeHeapSnapshotAction getSnapshotAction() {
        return snapshotAction;
    }

    public HeapWalkerStartAction getClassesAction() {
        return classesAction;
    }

    public BackwardAction getSaveAction() {
        return saveAction;
    }

    public ForwardAction getLoadAction() {
        return loadAction;
    }

    public ShowSelectionStepsAction getToggleAction() {
        return toggleAction;
    }

    public HeapViewPanel getViewPanel() {
        return viewPanel;
    }

    /**
     * Uses the model captured in configureMenu, so it reflects both the menu item and the toolbar
     * toggle.
     */
    public boolean isToggleSelected() {
        return toggleModel.isSelected();
    }

    public void setToggleSelected(boolean enabled) {
        toggleModel.setSelected(enabled);
    }

    public CallFilter getSelectionState() {
        return selectionState;
    }

    /**
     * Turns a selection in another view into a queue of navigation steps, then either takes a new
     * snapshot or replays the steps on the current one.
     */
    public void selectFromContext(AggregationContext context) {
        ShowMode mode = ShowMode.NEW;

        // Snapshot files cannot take a new dump, so they always use the current snapshot. A live
        // session asks only when a snapshot is already on display; otherwise it takes a new one.
        if (getSession().isSnapshot())
            mode = ShowMode.CURRENT;
        else if (viewPanel.isVisible()) {
            mode = FrontendApplication.showOptionDialog(this,
                    "<html>A heap snapshot has already been taken. The selected objects can be shown<ul><li>in the current heap snapshot. The heap snapshot may be out of date and the selected objects do not exist in it.<li>in a new heap snapshot. The current heap snapshot will be discarded.</ul>How would you like to proceed?",
                    ShowMode.CURRENT, ShowMode.CANCEL, JOptionPane.QUESTION_MESSAGE);

            if (mode == ShowMode.CANCEL)
                return;
        }

        // Steps are queued in this order: class selection, instances, references, then the monitor
        // object and monitor lookups.
        selectionLoaded = false;
        pendingNavigations = new LinkedList<Object>();

        if (context.getSelectedItems() != null) {
            ClassSelectionRequest request = new ClassSelectionRequest(context.getAggregationLevel(), context.getSelectedItems());
            pendingNavigations.add(request);
        }

        if (context.getSortModel() != null) {
            InstancesRequest request = new InstancesRequest(context.getAggregationLevel(), context.getSortModel(), context.supportsDrillDown());
            pendingNavigations.add(request);
        }

        if (context.getFilterModel() != null) {
            ReferencesRequest request = new ReferencesRequest(context.getAggregationLevel(), context.getFilterModel(), context.supportsExport());
            pendingNavigations.add(request);
        }

        if (context.getRootObject() != null) {
            int index = context.getRootObject().getMonitorId();
            // The monitor id is mapped to an object address. An address of 0 means no object was
            // found: the warning is shown later on the Swing thread, the queue is cleared and no
            // snapshot is requested.
            long address = getSession().lookupLong(index);

            if (address == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        FrontendApplication.showMessage(getModel().getWindow(), "Could not find monitor object.",
                                JOptionPane.WARNING_MESSAGE);
                        pendingNavigations = null;
                        showViewCard();
                    }
                });
                return;
            }

            pendingNavigations.add(new MonitorObjectRequest(address, index));
            pendingNavigations.add(new MonitorRequest(address));
        }

        ensureSnapshotOptions();
        // Whether the context supports sorting decides the "select recorded" option in the
        // snapshot options.
        snapshotOptions.setSelectRecordedSelected(context.supportsSort());

        // A new snapshot is taken without the discard question, and the replay starts after its
        // data arrives. With the current snapshot, the controller is opened and the first step
        // runs at once.
        if (mode == ShowMode.NEW)
            requestNewSnapshot(false);
        else {
            ((com.zendeno.frontend.views.HeapWalkerView)getParentTabs()).refreshView();
            snapshotController.open();
            processNavigation();
        }
    }

    /**
     * Unlike selectFromContext, this asks before discarding a visible snapshot.
     */
    public void takeSnapshotAgain() {
        requestNewSnapshot(true);
    }

    /**
     * In a live session the dialogs run later on the Swing thread, and cancelling either one drops
     * any queued navigation. Snapshot files skip all dialogs and start a dump with newFilter set.
     */
    private void requestNewSnapshot(final boolean showDialog) {
        if (!getSession().isSnapshot()) {
            ((com.zendeno.frontend.views.HeapWalkerView)getParentTabs()).refreshView();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (showDialog && viewPanel.isVisible()) {
                        if (FrontendApplication.showOptionDialog(getModel().getWindow(), "Discard the current snapshot?",
                                DialogResult.OK, DialogResult.CANCEL, JOptionPane.QUESTION_MESSAGE) == DialogResult.CANCEL) {
                            pendingNavigations = null;
                            return;
                        }
                    }

                    ensureSnapshotOptions();

                    snapshotOptions.setViewVisible(true);
                    if (!snapshotOptions.getWindow().isConfirmed()) {
                        pendingNavigations = null;
                        return;
                    }

                    // Copied before startHeapDump because its resetState builds the new filter
                    // from these two fields.
                    allowSubclasses = snapshotOptions.isSelectRecordedSelected();
                    allowArrays = snapshotOptions.isRemoveUnreferencedSelected();

                    snapshotAction.setEnabled(false);
                    startHeapDump(false, true);
                }
            });
        }
        else
            startHeapDump(true, true);
    }

    private void ensureSnapshotOptions() {
        if (snapshotOptions == null)
            snapshotOptions = new HeapSnapshotOptions(getModel());
    }

    /**
     * Shows the wait card, then resetState empties viewsBySet so the reply is taken as the new
     * snapshot. When newFilter is true, all four option flags are sent as false regardless of the
     * dialog.
     */
    private void startHeapDump(boolean newFilter, boolean dump) {
        synchronized (getLock()) {
            waitPanel.showCreatingSnapshot();
            showCard(WAIT_CARD);

            setUpdatesAction(null);

            resetState();
            FlagsMessage flags = new FlagsMessage(!newFilter && snapshotOptions.isRemoveUnreferencedSelected(),
                    !newFilter && snapshotOptions.isSelectRecordedSelected(),
                    !newFilter && snapshotOptions.isRecordPrimitiveSelected(),
                    !newFilter && snapshotOptions.isRetainedSizesSelected(),
                    dump);
            requestId = getSession().requestHeapDump(flags);

            // With newFilter the id is the uptime divided by 10000, for example 123456 gives 12.
            // Otherwise the section panel timestamp is used and a heap-dump bookmark is added at
            // it.
            if (newFilter)
                heapDumpId = (int) (getSession().getUptime() / 10000);
            else {
                SectionPanel sectionPanel = getSectionPanel();
                heapDumpId = sectionPanel.getTimestamp();
                sectionPanel.addEntry(new EdgeStyle(BookmarkType.HEAP_DUMP, heapDumpId), this);
            }
        }
    }

    /**
     * Goes back to the full snapshot set; the classes action stays off because the snapshot itself
     * is now shown.
     */
    public void showClassList(ViewStateBase state) {
        setCurrentSet(snapshotSet);
        classesAction.setEnabled(false);
        viewPanel.showView("classes", true, false, state);
    }

    public void showViewCard() {
        // During a navigation replay the card stays as it is; processNavigation sets the queue to
        // null before calling this to end the replay.
        if (pendingNavigations == null) {
            showCard(VIEW_CARD);
            viewPanel.updateSplitLayout();
            toggleAction.setEnabled(true);
        }
    }

    public HeapWalkerSettings getWalkerPanel() {
        return heapPanel;
    }

    public void setPendingView(HeapViewAction action) {
        pendingView = action;
    }

    /**
     * The current view is stopped before taking the lock. The reply arrives as a StatusMessage,
     * and because viewsBySet is then non-empty, handleSnapshotResponse stores it as this filter's
     * result.
     */
    public void beginSelection(Message request, CallFilter callFilter) {
        stopCurrentView();
        synchronized (getLock()) {
            selectionState = callFilter;
            previousSet = currentSet;
            selectionPending = true;
            viewPanel.getDetailsPanel().setBusy(true);
            requestId = getSession().createHeapDataset(request);
        }
    }

    /**
     * Nothing to describe before the first snapshot set exists.
     */
    public void updateStatus() {
        if (currentSet == null)
            return;

        updateStatusText(selectionState, currentSet);
    }

    /**
     * Writes two texts into the filter. For example, with 2 history entries and a total size of
     * 20000, the title is "2 selection steps, 19 kB shallow size". The step count is at least 1,
     * so an empty history still reads "1 selection step".
     */
    private void updateStatusText(CallFilter filter, StatusMessage set) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(describeSet(set));
        filter.setDescription(buffer.toString());

        buffer = new StringBuffer();

        int steps = Math.max(1, getViewPanel().getDetailsPanel().getEntryCount());
        // A start time of -1 means no retained or deep size is known yet. Once a TimeStampMessage
        // has set the times, the title gains the retained and deep bounds and the filter is marked
        // complete.
        boolean hasDeepSize = set.getStartTime() > -1;
        String deepSize = hasDeepSize ? (" \u2264 " + formatSize(set.getEndTime()) + " retained size \u2264 " + formatSize(set.getStartTime()) + " deep size") : "";

        buffer.append(steps);
        buffer.append(" selection step").append(steps == 1 ? "" : 's');
        buffer.append(", " + HeapWalkerView.formatSize(set.getTotalSize())).append(" shallow size");
        buffer.append(deepSize);

        filter.setTitle(buffer.toString());
        filter.setComplete(hasDeepSize);
    }

    protected boolean isSnapshotRunning() {
        return getModel().getSessionController().isSnapshot();
    }

    /**
     * The forward, back and classes actions share the snapshot controller that the constructor
     * assigned.
     */
    @Override
    protected void beforeBuild() {
        super.beforeBuild();

        snapshotAction = new TakeHeapSnapshotAction(this);
        classesAction = new HeapWalkerStartAction(snapshotController);
        loadAction = new ForwardAction(snapshotController);
        saveAction = new BackwardAction(this.snapshotController);
        toggleAction = new ShowSelectionStepsAction(this);
    }

    @Override
    protected void configureMenu(MenuBuilder builder) {
        super.configureMenu(builder);
        builder.createItemLast(snapshotAction, MenuBuilder.PRIORITY_MEDIUM);
        builder.createItemLast(classesAction, MenuBuilder.PRIORITY_MEDIUM);

        JMenuItem toggleItem = new JCheckBoxMenuItem(toggleAction);
        builder.addItemLast(toggleItem, MenuBuilder.PRIORITY_MEDIUM);
        // The toolbar toggle takes this model in configureToolBar, so the menu has to be
        // configured first for both controls to share state.
        toggleModel = toggleItem.getModel();
    }

    @Override
    protected void configureToolBar(ToolBarBuilder builder) {
        super.configureToolBar(builder);
        builder.createButtonLast(snapshotAction, ToolBarBuilder.MIDDLE);
        builder.addSpacerLast(ToolBarBuilder.MIDDLE);
        builder.createButtonLast(saveAction, ToolBarBuilder.MIDDLE);
        builder.createButtonLast(loadAction, ToolBarBuilder.MIDDLE);
        builder.addSpacerLast(ToolBarBuilder.MIDDLE);
        builder.createButtonLast(classesAction, ToolBarBuilder.MIDDLE);
        builder.createToggleLast(toggleAction, ToolBarBuilder.MIDDLE).setModel(toggleModel);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();

        heapPanel = new HeapWalkerSettings(getModel());
        waitPanel = new HeapSnapshotPanel(this);
        viewPanel = new HeapViewPanel(this);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        addCard(waitPanel, WAIT_CARD);
        addCard(viewPanel, VIEW_CARD);
    }

    /**
     * Each reply type that dispatchResponse or handleSnapshotResponse handles is routed to this
     * view. SessionStatusReply uses a separate listener, so it bypasses the request id check and
     * the dispatching in dataAvailable.
     */
    @Override
    protected void afterBuild() {
        super.afterBuild();
        FrontendSessionController sessionController = getSession();
        sessionController.addListener(StatusMessage.class, this);
        sessionController.addListener(ClassStatsReply.class, this);
        sessionController.addListener(ListItemsMessage.class, this);
        sessionController.addListener(AllocationHotspotsResponse.class, this);
        sessionController.addListener(CounterListReply.class, this);
        sessionController.addListener(RecordListReply.class, this);
        sessionController.addListener(RecordListWrapper.class, this);
        sessionController.addListener(SingleValueReply.class, this);
        sessionController.addListener(InstanceDataMessage.class, this);
        sessionController.addListener(TimeStampMessage.class, this);
        sessionController.addListener(FrameListReply.class, this);
        sessionStatusListener = new DataAvailableListener() {
            public void dataAvailable(DataAvailableEvent event) {
                onSessionStatus((SessionStatusReply) event.getData());
            }
        };
        sessionController.addListener(SessionStatusReply.class, sessionStatusListener);
        sessionController.addGlobalListener(this);
    }

    @Override
    protected com.zendeno.frontend.views.card.RecordNoticePanel createEmptyPanel() {
        return new com.zendeno.frontend.views.card.RecordNoticePanel(this, snapshotAction, "Press", "to take a heap snapshot");
    }

    /**
     * Mirrors afterBuild call for call, using the stored session status listener.
     */
    private void releaseResources() {
        FrontendSessionController sessionController = getSession();
        sessionController.removeListener(StatusMessage.class, this);
        sessionController.removeListener(ClassStatsReply.class, this);
        sessionController.removeListener(ListItemsMessage.class, this);
        sessionController.removeListener(AllocationHotspotsResponse.class, this);
        sessionController.removeListener(CounterListReply.class, this);
        sessionController.removeListener(RecordListReply.class, this);
        sessionController.removeListener(RecordListWrapper.class, this);
        sessionController.removeListener(SingleValueReply.class, this);
        sessionController.removeListener(InstanceDataMessage.class, this);
        sessionController.removeListener(TimeStampMessage.class, this);
        sessionController.removeListener(FrameListReply.class, this);
        sessionController.removeListener(SessionStatusReply.class, sessionStatusListener);
        sessionController.removeGlobalListener(this);
    }

    public SectionPanel getSectionPanel() {
        return getModel().getMainPanel();
    }

    /**
     * Replies are matched by exact class, so a subclass of one of these types is ignored. With no
     * settings for the current set, the reply is dropped.
     */
    private void dispatchResponse(BaseReply baseReply) {
        synchronized (getLock()) {
            PathFinderSettings view = viewsBySet.get(currentSet);
            if (view == null)
                return;

            // Most reply types are both stored in the set's settings and shown. ListItemsMessage
            // and AllocationHotspotsResponse are only shown.
            if (baseReply.getClass() == ClassStatsReply.class) {
                ClassStatsReply reply = (ClassStatsReply) baseReply;
                view.applyClassList(reply);
                viewPanel.refreshWith(reply);
            }
            else if (baseReply.getClass() == ListItemsMessage.class) {
                ListItemsMessage reply = (ListItemsMessage) baseReply;
                viewPanel.updateTree(reply);
            }
            else if (baseReply.getClass() == AllocationHotspotsResponse.class) {
                AllocationHotspotsResponse reply = (AllocationHotspotsResponse) baseReply;
                viewPanel.updateHotspots(reply);
            }
            else if (baseReply.getClass() == CounterListReply.class) {
                CounterListReply reply = (CounterListReply) baseReply;
                view.applyCounters(reply);
                viewPanel.updateCounters(reply);
            }
            else if (baseReply.getClass() == RecordListReply.class) {
                RecordListReply reply = (RecordListReply) baseReply;
                view.applyRecordList(reply);
                viewPanel.updateList(reply);
            }
            else if (baseReply.getClass() == RecordListWrapper.class) {
                RecordListWrapper reply = (RecordListWrapper) baseReply;
                view.applyRecordWrapper(reply);
                viewPanel.updateListWrapper(reply);
            }
            else if (baseReply.getClass() == InstanceDataMessage.class) {
                InstanceDataMessage reply = (InstanceDataMessage) baseReply;
                view.applyInstanceData(reply);
                viewPanel.updateInstanceData(reply);
            }
            else if (baseReply.getClass() == SingleValueReply.class) {
                SingleValueReply reply = (SingleValueReply) baseReply;
                view.applySingleValue(reply);
                viewPanel.updateValue(reply);
            }
            else if (baseReply.getClass() == TimeStampMessage.class) {
                // The two values become the set's start and end times, which updateStatusText
                // shows as deep and retained size bounds.
                TimeStampMessage reply = (TimeStampMessage) baseReply;
                view.getStatusMessage().setStartTime(reply.getFirstValue());
                view.getStatusMessage().setEndTime(reply.getSecondValue());
                updateStatus();
                viewPanel.resetCurrentView();
            }
            else if (baseReply.getClass() == FrameListReply.class) {
                HeapQueries.HeapQueryResult result = view.createNodeValues(((FrameListReply) baseReply).getFrames());
                viewPanel.showResult(result);
            }
        }
    }

    /**
     * For example, 3 live objects with a value give "3 instances of" plus the class name. Without
     * a value they give "3 objects in 5 classes", and 2 arrays without a snapshot add ", 2
     * arrays". With both counts at 0 the text is "Empty object set".
     */
    private String describeSet(StatusMessage set) {
        StringBuffer buffer = new StringBuffer();
        int objects = set.getLiveCount();
        if (objects > 0) {
            buffer.append(objects);
            if (set.hasValue()) {
                buffer.append(" instance");
                if (objects > 1)
                    buffer.append('s');
                buffer.append(" of ");
                buffer.append(getSectionPanel().findClass(set.getValue()).getClassName());
            }
            else {
                buffer.append(" objects in ");
                buffer.append(set.getNonArrayClassCount());
                buffer.append(" classes");
            }
        }

        int arrays = set.getArrayCount();
        if (arrays > 0) {
            if (buffer.length() > 0)
                buffer.append(", ");
            buffer.append(arrays);

            if (set.hasSnapshot()) {
                buffer.append(" array");
                if (arrays > 1)
                    buffer.append('s');
                buffer.append(" of type ");
                buffer.append(set.getSnapshot().getLabel(getSectionPanel().getClassTree()));
            }
            else
                buffer.append(" arrays");
        }

        if (objects == 0 && arrays == 0)
            buffer.append("Empty object set");

        return buffer.toString();
    }

    /**
     * False without a profiling session; otherwise the configured "show view helper dialog" flag.
     */
    private boolean hasPendingCommand() {
        boolean result = false;

        ProfilingSession session = getModel().getProfilingSession();
        if (session != null)
            result = session.getHeapWalkerConfig().isShowViewHelperDialog();

        return result;
    }

    /**
     * Turns the helper dialog off in the configuration and saves the application settings at once.
     */
    private void disableViewHelper() {
        ProfilingSession session = getModel().getProfilingSession();
        if (session != null) {
            session.getHeapWalkerConfig().setShowViewHelperDialog(false);
            ApplicationContext.getInstance().saveSettings();
        }
    }

    /**
     * Clears all object sets and history. The fresh filter takes the current allowArrays and
     * allowSubclasses values, so those must be set before this runs.
     */
    private void resetState() {
        snapshotController.reset();
        viewsBySet.clear();
        currentSet = null;
        viewPanel.clearHistory();
        selectionState = new ObjectFilterDescription(allowArrays, allowSubclasses, this);
        pendingView = null;
        newSnapshotTaken = false;
    }

    /**
     * Dereferences the profiling session directly, so it requires one to exist.
     */
    private void syncToggleState() {
        toggleModel.setSelected(getModel().getProfilingSession().
                getHeapWalkerConfig().isShowSelectionSteps());
    }

    public FrontendSessionController getSession() {
        return getModel().getSessionController();
    }

    /**
     * Requires a non-null queue. Each call removes one step. Steps that send a request return and
     * wait for dataAvailable to call again; class selection and the monitor check finish at once
     * and recurse. For example, a queue of [class selection, instances] selects the classes, shows
     * hotspots, and after the hotspot reply finds the queue empty and shows the view card.
     */
    private void processNavigation() {
        if (pendingNavigations.size() == 0) {
            pendingNavigations = null;
            showViewCard();
            return;
        }

        Object navigation = pendingNavigations.removeFirst();

        if (navigation instanceof ClassSelectionRequest) {
            ClassSelectionRequest request = (ClassSelectionRequest) navigation;
            ClassHeapStats packages[];

            // Package selections are copied into a ClassHeapStats array and selected as objects.
            // Class selections report failure through selectInstances.
            if (request.kind == GroupingMode.PACKAGE) {
                packages = new ClassHeapStats[request.targets.length];
                System.arraycopy(request.targets, 0, packages, 0, request.targets.length);
                viewPanel.selectObjects(packages);
            }
            else if (!viewPanel.selectInstances(request.targets)) {
                // Names the class when exactly one target was given, and uses a generic phrase
                // otherwise.
                String name = request.targets.length == 1 ?
                        request.targets[0].getLabel(getSectionPanel().getClassTree()) :
                        "the selected classes";
                FrontendApplication.showMessage(getModel().getWindow(),
                        "No objects of " + name + "\n could be found in the heap snapshot.",
                         JOptionPane.WARNING_MESSAGE);
                pendingNavigations = null;
                showViewCard();
            }
            // Selecting in the classes view sends no request, so no reply brings the next step.
            if (pendingNavigations != null)
                processNavigation();
        }
        else if (navigation instanceof InstancesRequest) {
            InstancesRequest request = (InstancesRequest) navigation;
            viewPanel.showHotspots(request.objectSet, request.kind, request.includeSubclasses);
        }
        else if (navigation instanceof ReferencesRequest) {
            ReferencesRequest request = (ReferencesRequest) navigation;
            if (request.expanded)
                viewPanel.showTreeView(request.objectSet, request.kind);
            else
                viewPanel.showFlatView(request.objectSet, request.kind);
        }
        else if (navigation instanceof MonitorObjectRequest) {
            MonitorObjectRequest request = (MonitorObjectRequest) navigation;
            viewPanel.selectMonitorObject(request.address, request.index);
        }
        else if (navigation instanceof MonitorRequest) {
            MonitorRequest request = (MonitorRequest) navigation;
            // Ends the replay with a warning when the monitor address is not in the snapshot.
            // Otherwise the next step runs at once.
            if (!viewPanel.hasObjectWithId(request.monitorId)) {
                FrontendApplication.showMessage(this, "Could not find monitor object in the heap snapshot.",
                        JOptionPane.WARNING_MESSAGE);
                pendingNavigations = null;
                showViewCard();
            }
            if (pendingNavigations != null)
                processNavigation();
        }
    }

    /**
     * Looks the string up by heap id only on first use and caches it in the item.
     */
    public String resolveName(HeapItem item) {
        String name = item.getStringValue();
        if (name == null) {
            item.setStringValue(getModel().getSessionController().
                    lookupString(item.getHeapId()));
            name = item.getStringValue();
        }

        return name;
    }

    /**
     * Pending requests are always cancelled. Only when a selection was in flight is the view
     * reloaded and the previous set's filter restored.
     */
    public void cancelSelection() {
        getSession().cancelPending();

        if (selectionPending) {
            viewPanel.reloadCurrentView();
            restoreSelection();
        }
    }

    public boolean isConnected() {
        return getSession().isIdle();
    }

    /**
     * Objects to select in the classes view, at the grouping level of the source context.
     */
    private class ClassSelectionRequest extends BaseRequest {
        private HeapObjectRef targets[];

        private ClassSelectionRequest(GroupingMode kind, HeapObjectRef[] targets) {
            super(kind);

            // a package selection that contains anything but packages is shown as a class selection
            if (kind == GroupingMode.PACKAGE)
                for (HeapObjectRef item : targets)
                    if (!(item instanceof PackageStats)) {
                        // Overwrites the kind stored by the base constructor, so the request is
                        // then handled on the class path in processNavigation.
                        this.kind = GroupingMode.CLASS;
                        break;
                    }

            this.targets = targets;
        }
    }

    /**
     * expanded chooses between the tree view and the flat view in processNavigation.
     */
    private class ReferencesRequest extends BaseRequest {
        private com.zendeno.frontend.allocationviews.SelectedMethod objectSet;
        private boolean expanded;

        private ReferencesRequest(GroupingMode kind, com.zendeno.frontend.allocationviews.SelectedMethod objectSet, boolean expanded) {
            super(kind);
            this.objectSet = objectSet;
            this.expanded = expanded;
        }
    }

    private class InstancesRequest extends BaseRequest {
        private com.zendeno.frontend.allocationviews.SelectedMethod objectSet;
        private boolean includeSubclasses;

        private InstancesRequest(GroupingMode kind, com.zendeno.frontend.allocationviews.SelectedMethod objectSet, boolean includeSubclasses) {
            super(kind);
            this.objectSet = objectSet;
            this.includeSubclasses = includeSubclasses;
        }
    }

    /**
     * Holds the object address that processNavigation checks for in the snapshot.
     */
    private class MonitorRequest {
        private long monitorId;

        private MonitorRequest(long monitorId) {
            this.monitorId = monitorId;
        }
    }

    /**
     * Holds the address and the monitor id used to select the monitor object; the id is widened
     * from int.
     */
    private class MonitorObjectRequest {
        private long address, index;

        private MonitorObjectRequest(long address, long index) {
            this.address = address;
            this.index = index;
        }
    }

    /**
     * Carries the grouping level of the context; subclasses may change it after construction.
     */
    private class BaseRequest {
        protected GroupingMode kind;

        private BaseRequest(GroupingMode kind) {
            this.kind = kind;
        }
    }

    /**
     * toString returns the label instead of the constant name.
     */
    private static enum ShowMode {
        CURRENT("Show In Current"), NEW("Show In New"), CANCEL("Cancel");

        private String label;

        ShowMode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
