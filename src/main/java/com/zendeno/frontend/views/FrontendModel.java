/*
 * Hosts the memory section: all-objects, recorded-objects, two allocation views and a class
 * tracker, plus an allocation recording action. Heap usage replies replace the sets of class
 * statistics that the sub-views read through the getters, and then notify the matching view. Each
 * lifecycle callback goes to the five sub-views. For HPROF snapshots, onShow removes the
 * all-objects tab, and it puts the tab back when another kind of session is shown.
 */
package com.zendeno.frontend.views;

import com.ui.platform.TextUtil;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.comm.messages.HeapUsageMessage;
import com.zendeno.core.comm.messages.HeapUsageResponse;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.actions.MemoryViewAction;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.aggregation.AllObjectsView;
import com.zendeno.frontend.aggregation.RecordedObjectsView;
import com.zendeno.frontend.allocationviews.AllocationOptions;
import com.zendeno.frontend.allocationviews.AllocationTreeView;
import com.zendeno.frontend.views.memory.allocations.SegmentCoordinates;
import com.zendeno.frontend.views.memory.recording.RecordStatus;
import com.zendeno.frontend.SessionWindow;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class FrontendModel extends BaseView implements DataAvailableListener {

    private static final String viewId = "zendeno.views.memory";

    private AllObjectsView objectTree;

    private RecordedObjectsView histogram;
    private SegmentCoordinates treeView;
    private AllocationTreeView listView;
    private com.zendeno.frontend.memory.tracker.ClassTrackerView classView;

    /**
     * The reply handlers replace these sets rather than filling them, so a caller that kept an
     * earlier reference from a getter still sees the old data.
     */
    private Set<ClassHeapStats> liveObjects = new HashSet<ClassHeapStats>();
    private Set<ClassHeapStats> allocations = new HashSet<ClassHeapStats>();
    private Set<ClassHeapStats> deallocations = new HashSet<ClassHeapStats>();

    private RecordStatus summaryView;
    private HeapWalkerView heapWalker;
    private AllocationOptions detailView;

    /**
     * True while the all-objects tab is in place. onShow uses it to remove the tab once for HPROF
     * snapshots, and to insert it once when another kind of session is shown.
     */
    private boolean needsLayout = true;

    public FrontendModel(SessionWindow window, MemoryViewAction action, HeapWalkerView heapWalker) {
        // The heap walker is stored before setupView, so it is already set when any build step
        // runs.
        super(window, action, defaultOptions);
        this.heapWalker = heapWalker;
        setupView();

        FrontendSessionController controller = window.getSessionController();
        controller.addListener(HeapUsageMessage.class, this);
        controller.addListener(HeapUsageResponse.class, this);
        controller.addListener(SessionStatusReply.class, this);
    }

    @Override
    public String getViewTitle() {
        return viewId;
    }

    public AllocationOptions getDetailView() {
        // Created on first request; onReset resets its selection only if it already exists.
        if (detailView == null) {
            detailView = new AllocationOptions(getWindow());
        }
        return detailView;
    }

    public RecordStatus getSummaryView() {
        return summaryView;
    }

    public HeapWalkerView getHeapWalker() {
        return heapWalker;
    }

    public SegmentCoordinates getTreeView() {
        return treeView;
    }

    public AllocationTreeView getListView() {
        return listView;
    }

    public com.zendeno.frontend.memory.tracker.ClassTrackerView getClassView() {
        return classView;
    }

    @Override
    public void writeSettings(Snapshot snapshot) {
        // Only the class tracker's state goes into a snapshot and is restored from it.
        classView.fillRows(snapshot);
    }

    @Override
    public void readSettings(Snapshot snapshot) {
        classView.applyState(snapshot);
    }

    @Override
    public void onStart() {
        objectTree.startView();
        histogram.startView();
        treeView.startView();
        listView.startView();
        classView.startView();
    }

    @Override
    public void onReset() {
        // The allocation and deallocation sets are emptied in place, but the live-object set stays
        // until the next heap usage response replaces it.
        allocations.clear();
        deallocations.clear();

        objectTree.resetView();
        histogram.resetView();
        treeView.resetView();
        listView.resetView();
        classView.resetView();

        summaryView.reset();
        if (detailView != null) {
            detailView.resetSelection();
        }
    }

    @Override
    public void onStop() {
        objectTree.stopView();
        histogram.stopView();
        treeView.stopView();
        listView.stopView();
        classView.stopView();
    }

    @Override
    public void onShow() {
        objectTree.showView();
        histogram.showView();
        treeView.showView();
        listView.showView();
        classView.showView();

        SessionWindow window = getWindow();
        // Allocation recording can be toggled only outside snapshots, and the check mark follows
        // the session's allocation recording setting.
        summaryView.setEnabled(!window.getSessionController().isSnapshot());
        summaryView.setChecked(window.getSession().getProfilingSettings().isAllocRecordingEnabled());

        // The all-objects view is offered by live sessions and their snapshots, not for an HPROF
        // dump, whose objects the heap walker shows
        if (window.getSessionController().isHprofSnapshot()) {
            if (needsLayout) {
                // Removing index 0 relies on layoutComponents adding the all-objects view first.
                // Whether that view was showing is read before removal, and if it was, the
                // recorded-objects view is refreshed.
                boolean shown = objectTree.isShowing();
                removeViewAt(0);
                needsLayout = false;
                if (shown) {
                    histogram.refresh();
                }
            }
        } else if (!needsLayout) {
            needsLayout = true;
            insertView(objectTree.getName(), objectTree);
        }
    }

    @Override
    public void onHide() {
        // The sub-views are not hidden here. Unchecking the action stops a following onSuspend
        // from requesting allocation recording.
        summaryView.setEnabled(false);
        summaryView.setChecked(false);
    }

    @Override
    public void onSuspend() {
        objectTree.suspendView();
        histogram.suspendView();
        treeView.suspendView();
        listView.suspendView();
        classView.suspendView();

        // A checked action turns allocation recording on; otherwise nothing is sent.
        if (summaryView.isChecked()) {
            getWindow().getSessionController().setRecordAlloc(true);
        }
    }

    public Set<ClassHeapStats> getLiveObjects() {
        return liveObjects;
    }

    public Set<ClassHeapStats> getAllocations() {
        return allocations;
    }

    public Set<ClassHeapStats> getDeallocations() {
        return deallocations;
    }

    public void refreshTrees() {
        // Both trees are updated later on the Swing event thread, so this method may be called
        // from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                treeView.updateTree();
                listView.updateTree();
            }
        });
    }

    @Override
    public synchronized void dataAvailable(DataAvailableEvent event) {
        BaseReply reply = event.getData();
        if (reply instanceof HeapUsageMessage) {
            handleSnapshot((HeapUsageMessage) reply);
        } else if (reply instanceof HeapUsageResponse) {
            handleObjectSet((HeapUsageResponse) reply);
        } else if (reply instanceof SessionStatusReply) {
            handleSummaryUpdate((SessionStatusReply)reply);
        }
    }

    private void handleSnapshot(HeapUsageMessage message) {
        // Example: a message with zero entries keeps both previous sets, yet the recorded-objects
        // view is still told that the data changed.
        if (message.getEntries().size() > 0) {
            allocations = message.getEntries();
            deallocations = message.getHeapValues();
        }
        histogram.dataChanged();
    }

    private void handleObjectSet(HeapUsageResponse response) {
        liveObjects = response.getLiveObjects();
        objectTree.dataChanged();
    }

    private void handleSummaryUpdate(SessionStatusReply reply) {
        summaryView.setActive(reply.isPaused());
    }

    @Override
    protected void beforeBuild() {
        super.beforeBuild();

        summaryView = new RecordStatus(this);
        // The recording action is bound to the status panel as its allocation recording control.
        getWindow().getStatusPanel().bindAllocationRecording(summaryView);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();

        treeView = new SegmentCoordinates(this);
        listView = new AllocationTreeView(this);
        histogram = new RecordedObjectsView(this);
        objectTree = new AllObjectsView(this);
        classView = new com.zendeno.frontend.memory.tracker.ClassTrackerView(this);

        FrontendSessionController controller = getWindow().getSessionController();
        // All five sub-views become triggers of the session controller.
        controller.addTrigger(histogram);
        controller.addTrigger(objectTree);
        controller.addTrigger(classView);
        controller.addTrigger(treeView);
        controller.addTrigger(listView);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // The all-objects view must stay first, because onShow removes the tab at index 0.
        addView(objectTree.getName(), objectTree);
        addView(histogram.getName(), histogram);
        // The allocation call tree comes before the allocation hot spots.
        addView(listView.getName(), listView);
        addView(treeView.getName(), treeView);
        // Only the class tracker's tab title is passed through capitalizeWords.
        addView(TextUtil.capitalizeWords(classView.getName()), classView);
    }

    public void clearSelections() {
        treeView.clearSelection();
        listView.clearSelection();
    }

    public void updateVisibleTrees() {
        // Trees that are not showing are skipped.
        if (treeView.isShowing()) {
            treeView.updateView();
        }
        if (listView.isShowing()) {
            listView.updateView();
        }
    }
}
