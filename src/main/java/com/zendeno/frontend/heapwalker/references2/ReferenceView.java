/*
 * Abstract tree-table panel that lists reference counts and loads their children lazily.
 * showReferences fills the top level from a record list. Each row whose count has references gets
 * a LoadingRow placeholder child. Expanding such a row runs an ExpandTask on one background
 * thread, which makes two session requests, each awaited on a latch: a heap dataset for that one
 * count, then the subclass's fetchReferences on that dataset. The child rows are then built on the
 * event thread. The selected counts and row feed createRequest and createExportRequest, which the
 * export action hands to the frontend.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.zendeno.core.util.ResponseLatch;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.events.ProgressEvent;
import com.zendeno.core.comm.events.ProgressListener;
import com.zendeno.core.comm.message.Direction;
import com.zendeno.core.comm.message.ReferenceRequestMessage;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.RecordListBase;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.ReferenceCount;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.view.descriptions.ReferenceChainDescription;
import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.allocations.view.ViewPanel;
import com.zendeno.frontend.references.CachingCardPanel;
import com.zendeno.frontend.references.ChronoViewHost;
import com.zendeno.frontend.heapgraph.actions.PathToGcRootsAction;
import com.zendeno.frontend.heapgraph.actions.RootPathAction;
import com.zendeno.frontend.view.state.CompositeState;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.ui.ExportTarget.CsvFormat;
import com.zendeno.frontend.ui.ExportTarget.ExportFormat;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.sortedtable.ExpandableTableModel;
import com.zendeno.frontend.sortedtable.SelectableTreeTable;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.app.ui.menu.MenuBuilder;
import com.A.A.B.tree2.TableSupport;
import com.A.A.B.tree2.TreeSelectionModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

public abstract class ReferenceView extends ViewPanel<ReferenceTableModel> implements ChronoViewHost {

    /**
     * Holds the set id whose data is loaded, or -1 after a reset or when no data was shown;
     * refresh reloads whenever this differs from the current set id.
     */
    private int selectedIndex = -1;

    private ReferenceCount[] selectedObjects;

    private ReferencesPanel frontend;

    private ReferenceRow selectedRow;

    private Executor expandExecutor;

    /**
     * Caches top-level rows by their value so a reload of the same counts reuses rows along with
     * any children already loaded. The keys are weak, so entries disappear once their values are
     * no longer referenced.
     */
    private WeakHashMap<Object, ReferenceRow> rowCache = new WeakHashMap<>();

    /**
     * The background thread writes this field and the event thread reads it in onShow and
     * applyRootState, so it is volatile.
     */
    private volatile ExpandTask expandTask;

    private ExportAction exportAction;

    private PathToGcRootsAction holdersAction;

    private RootPathAction referencedAction;

    public ReferenceView(ReferencesPanel frontend, HeapWalkerView context) {
        super(frontend, context, false);
        this.frontend = frontend;
        initialize();
        showCard(VIEW_TYPE_TREE_TABLE);
    }

    protected abstract ReferenceRow createReferenceRow(Object o, SortableTableModel referenceTableModel);

    protected boolean isFilterable() {
        return true;
    }

    public boolean setSelectedObjects(ReferenceCount[] selectedObjects, ReferenceRow selectedRow) {
        this.selectedObjects = selectedObjects;
        this.selectedRow = selectedRow;
        // Short-circuiting keeps getTotalSize from seeing a null array. A grouping view rejects a
        // selection made only of leaf counts; for example, two counts without references give
        // false.
        return this.selectedObjects != null && getTotalSize() > 0 && !(allowsGrouping() && allLeafObjects());
    }

    public long getTotalSize() {
        long totalSize = 0;
        // Sums the sizes in a long; an empty selection gives 0, so setSelectedObjects returns
        // false for it.
        for (ReferenceCount referenceCount : selectedObjects) {
            totalSize += referenceCount.getSize();
        }
        return totalSize;
    }

    public boolean allLeafObjects() {
        // An empty selection returns true.
        for (ReferenceCount referenceCount : selectedObjects) {
            if (referenceCount.getReferenceInfo().hasReferences()) {
                return false;
            }
        }
        return true;
    }

    public ReferencesPanel getFrontend() {
        return frontend;
    }

    public ReferenceCount[] getSelectedObjects() {
        return selectedObjects;
    }

    public PathToGcRootsAction getHoldersTable() {
        return holdersAction;
    }

    public RootPathAction getReferencedTable() {
        return referencedAction;
    }

    public abstract void loadData();

    protected abstract Direction getReferenceDirection();

    public abstract boolean allowsGrouping();

    public abstract boolean isRecursive();

    protected abstract void fetchReferences(StatusMessage status, DataAvailableListener listener, FrontendSessionController fsc, boolean grouped);

    @Override protected boolean supportsFormat(ExportFormat format) {
        return super.supportsFormat(format) && !(format instanceof CsvFormat);
    }

    @Override public boolean applySelection(Object[] selection) {
        SelectableTreeTable table = getTreeTable();
        Row row = table.getRowAt(table.getSelectedRow());

        boolean selectionValid;
        boolean actionsEnabled;
        if (row instanceof ReferenceRow) {
            ReferenceRow referenceRow = (ReferenceRow)row;
            // The selection array must actually be a ReferenceCount[] for this cast to work.
            // setRefreshable passes null here, which clears selectedObjects and yields false.
            selectionValid = setSelectedObjects((ReferenceCount[])selection, referenceRow);
            ReferenceCount referenceCount = (ReferenceCount)referenceRow.getRowValue();
            // Whether the actions are enabled depends only on the focused row's own count, not on
            // whether the whole selection is valid.
            actionsEnabled = referenceCount.getReferenceInfo().isExpandable();
        } else {
            actionsEnabled = false;
            selectionValid = false;
        }

        holdersAction.setEnabled(actionsEnabled);
        referencedAction.setEnabled(actionsEnabled);
        return selectionValid;
    }

    @Override protected void configureMenu(MenuBuilder menuBuilder) {
        super.configureMenu(menuBuilder);
        menuBuilder.createItemLast(holdersAction, MenuBuilder.PRIORITY_LOW);
        menuBuilder.createItemLast(referencedAction, MenuBuilder.PRIORITY_LOW);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
    }

    @Override protected void beforeBuild() {
        super.beforeBuild();
        // The actions are created before the components are built, because configureMenu and
        // applySelection use them without checking for null.
        exportAction = new ExportAction();

        holdersAction = new PathToGcRootsAction(frontend, this);
        referencedAction = new RootPathAction(frontend, this);
    }

    @Override protected void buildComponents() {
        super.buildComponents();
        SelectableTreeTable table = getTreeTable();
        table.setSelectionModel(new TreeSelectionModel(table));
        table.setDoubleClickEnabled(false);
    }

    /**
     * The listeners are added once the table is built (installListeners is the quick search's).
     */
    @Override protected void afterBuild() {
        super.afterBuild();
        getTreeTable().addTreeExpansionListener(new TreeExpansionListener() {
            @Override public void treeExpanded(TreeExpansionEvent treeExpansionEvent) {
                // Every expanded path must end in a ReferenceRow.
                ReferenceRow referenceRow = (ReferenceRow)treeExpansionEvent.getPath().getLastPathComponent();
                expandRow(referenceRow);
            }

            @Override public void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
            }
        });
    }

    // Loads the children of a row lazily while it still shows only the placeholder row
    private void expandRow(ReferenceRow referenceRow) {
        // All three conditions must hold: exactly one child, that child is the placeholder, and no
        // expansion is already running. This way a second expansion during a pending one starts no
        // extra task, and rows without references never load.
        if (referenceRow.getChildrenCount() == 1 && referenceRow.getChildAt(0) instanceof LoadingRow && !referenceRow.isLoading()) {
            referenceRow.setLoading(true);
            if (expandExecutor == null) {
                // A single thread is created lazily and shared by all rows, so expansions run one
                // after another in the order they were requested.
                expandExecutor = Executors.newSingleThreadExecutor();
            }
            expandExecutor.execute(new ExpandTask(referenceRow));
        }
    }

    @Override protected ExpandableTableModel<ReferenceTableModel> createModel(ReferenceTableModel rootModel) {
        return new RowSpanModel(rootModel);
    }

    @Override protected Row createRow(Object o, SortableTableModel model) {
        ReferenceRow referenceRow = null;

        // Only the tree's own delegate model uses the cache. Child models built in addChildRows
        // always get fresh rows.
        if (model == getTreeTableModel().getDelegate()) {
            referenceRow = rowCache.get(o);
            if (referenceRow != null) {
                applyRootState(referenceRow);
            }
        }

        if (referenceRow == null) {
            referenceRow = createReferenceRow(o, model);
            ReferenceCount referenceCount = (ReferenceCount)o;
            // Counts without references get no placeholder, so they cannot be expanded.
            if (referenceCount.getReferenceInfo().hasReferences()) {
                referenceRow.addChild(new LoadingRow(frontend));
            }
            if (model == getTreeTableModel().getDelegate()) {
                rowCache.put(o, referenceRow);
            }
        }

        return referenceRow;
    }

    /**
     * A row taken from the cache is shown again at the top level. An expansion that was cancelled
     * before it finished left the row marked as loading, so the mark is cleared while no expansion
     * runs.
     */
    private void applyRootState(ReferenceRow row) {
        if (row.isLoading() && expandTask == null) {
            row.setLoading(false);
        }
    }

    @Override protected Object[] newRowArray(int size) {
        // Row arrays are ReferenceCount arrays, which is the element type the casts to
        // ReferenceCount[] in this class expect.
        return new ReferenceCount[size];
    }

    @Override protected ReferenceTableModel createModel() {
        return new ReferenceTableModel(this);
    }

    @Override protected ReferenceTableModel createRootModel() {
        return new ReferenceTableModel(this);
    }

    @Override public SettingsBase getCurrentItem() {
        return null;
    }

    @Override protected String getSortLabel() {
        return "References";
    }

    protected HeapWalkerView getHeapWalkerView() {
        return getSharedModel().getView().getHeapWalker();
    }

    /**
     * This method and writeBody share the same lock, so an export never runs while the rows are
     * being refilled.
     */
    public synchronized void showReferences(RecordListBase recordList) {
        // The panel was built before a session was shown (its card then reads "unavailable"):
        // with data to show, the card follows the session again.
        update();
        showCard(VIEW_TYPE_TREE_TABLE);
        reload();
        if (recordList != null) {
            // Records the set that was just shown. For example, after loading set 7, refresh does
            // nothing while set 7 stays current and reloads once another set becomes current.
            selectedIndex = getCurrentIndex();
            refreshRows(new ArrayList<ReferenceCount>(recordList.getRecords()), -1);
            frontend.setControlsEnabled(true);
            // Use stays disabled until applySelection reports a valid selection.
            frontend.updateUseEnabled(false);
        } else {
            // With no list, -1 makes the next refresh load again.
            selectedIndex = -1;
            frontend.setControlsEnabled(false);
        }
    }

    @Override protected void addInfoRows(List<ToolItem> toolItems) {
        getSharedModel().addSummaryEntries(toolItems);
        super.addInfoRows(toolItems);
    }

    @Override protected synchronized boolean writeBody(PrintWriter writer, File directory) {
        super.writeBody(writer, directory);
        getSharedModel().writeSelectionHtml(writer, directory);
        return true;
    }

    public CallFilter createExportRequest(Boolean includeLeafNodes) {
        // selectedRow must already have been set by applySelection; its table support supplies the
        // rows selected around it.
        TableSupport selection = TableSupport.forRow(selectedRow).getSelection();
        ReferenceCount[] referenceCounts;
        if (selection == null) {
            referenceCounts = null;
        } else {
            ExpandableRow[] selected = selection.getRows();
            referenceCounts = new ReferenceCount[selected.length];
            for (int i = 0; i < selected.length; i++) {
                referenceCounts[i] = (ReferenceCount)((ReferenceRow)selected[i]).getRowValue();
            }
        }
        // referenceCounts is null when nothing is selected in the table support.
        return new ReferenceChainDescription(getReferenceDirection(), referenceCounts, filterObjects(includeLeafNodes), resolveFilter(includeLeafNodes),
                frontend.getView().getHeapWalker());
    }

    public ReferenceRequestMessage createRequest(Boolean includeLeafNodes) {
        // selectedRow must not be null. Top-level rows have no reference data and fall back to the
        // current set, while child rows use the set their expansion created.
        StatusMessage referenceData = selectedRow.getReferenceData();
        int indexId;
        if (referenceData == null) {
            indexId = getDefaultIndex();
        } else {
            indexId = referenceData.getSetId();
        }
        return new ReferenceRequestMessage(indexId, getReferenceDirection(), Arrays.asList(filterObjects(includeLeafNodes)), resolveFilter(includeLeafNodes));
    }

    private int getDefaultIndex() {
        HeapWalkerView heapWalker = getSharedModel().getView().getHeapWalker();
        return heapWalker.getCurrentSet().getSetId();
    }

    private int getCurrentIndex() {
        return getSharedModel().getView().getHeapWalker().getCurrentSet().getSetId();
    }

    private ReferenceCount[] filterObjects(Boolean includeLeafNodes) {
        boolean doFilter = resolveFilter(includeLeafNodes);
        // The array is copied into an ArrayList because the fixed-size list from Arrays.asList
        // cannot remove elements, and copying also leaves selectedObjects untouched.
        List<ReferenceCount> objects = new ArrayList<>(Arrays.asList(selectedObjects));
        if (doFilter) {
            for (Iterator<ReferenceCount> i = objects.iterator(); i.hasNext(); ) {
                ReferenceCount rc = i.next();
                // For example, a selection of A (with references) and B (a leaf) becomes just A
                // when filtering is on.
                if (!rc.getReferenceInfo().hasReferences()) {
                    i.remove();
                }
            }
        }
        return objects.toArray(new ReferenceCount[objects.size()]);
    }

    private boolean resolveFilter(Boolean includeLeafNodes) {
        boolean doFilter;
        // A non-null flag decides directly, and true removes leaf counts; null falls back to
        // allowsGrouping.
        if (includeLeafNodes != null) {
            doFilter = includeLeafNodes;
        } else {
            doFilter = allowsGrouping();
        }
        return doFilter;
    }

    @Override public void setRefreshable(boolean refreshable) {
        reload();
        // applySelection(null) always returns false, whether or not a ReferenceRow is focused, so
        // Use is disabled. As a side effect, the selected counts are cleared when a ReferenceRow
        // is focused.
        frontend.updateUseEnabled(applySelection(null));
        // Setting -1 forces the next refresh to load even if the set did not change.
        selectedIndex = -1;
        if (refreshable) {
            loadData();
        }
    }

    /**
     * The rows were loaded for a set that may no longer be current: the next refresh loads again.
     */
    @Override public void onActivate() {
        selectedIndex = -1;
    }

    @Override public void setModel(CompositeState model) {
        saveState(model.getArrayState());
    }

    @Override public void setTableModel(CompositeState model) {
        restoreState(model.getArrayState());
    }

    @Override public void refresh() {
        // After a reset to -1, this comparison differs for any other set id, so the data loads
        // again.
        if (selectedIndex != getCurrentIndex()) {
            // The controls stay off until showReferences re-enables them with data.
            frontend.setControlsEnabled(false);
             loadData();
        }
    }

    @Override public void setToolbarVisible(boolean visible) {
    }

    @Override public void buildToolbar() {
    }

    @Override public ExportAction getToolbarAction() {
        return exportAction;
    }

    @Override public void setPopupMenu(JPopupMenu popupMenu) {
    }

    @Override public JComponent getContent() {
        return this;
    }

    @Override public void applySettings(ChartEvent update) {
        super.onEvent(update);
        // A settings change empties the view: the delegate's rows are cleared and then refreshed
        // with an empty list.
        getTreeTableModel().getDelegate().clearRows();
        refreshRows(new ArrayList<ReferenceCount>(), -1);
    }

    @Override public void setLoading(boolean loading) {
    }

    @Override public void loadSnapshot(InstanceDataMessage snapshot) {
    }

    @Override public void prepareView() {
    }

    @Override public boolean isReady() {
        return false;
    }

    public ClassInfo getSettings() {
        SelectableTreeTable table = getTreeTable();
        Row row = table.getRowAt(table.getSelectedRow());
        if (!(row instanceof ReferenceRow)) {
            return null;
        }
        ReferenceCount referenceCount = (ReferenceCount)((ReferenceRow)row).getRowValue();
        // Returns null when the focused row is not a ReferenceRow; otherwise it resolves the
        // count's target against the section panel's class tree.
        return referenceCount.resolveTarget(getModel().getSectionPanel().getClassTree());
    }

    @Override public void addLeftToolbar(Box toolPanel) {
    }

    @Override public void addRightToolbar(Box toolPanel) {
    }

    @Override public void onShow() {
        // The task is read into a local once, because the background thread may set the field to
        // null between the check and the call.
        ExpandTask task = expandTask;
        if (task != null) {
            task.cancel();
        }
    }

    @Override public void onClose() {
    }

    public CachingCardPanel getSearchTarget() {
        return null;
    }

    protected class ExportAction extends AbstractAction {
        public void actionPerformed(ActionEvent actionEvent) {
            if (getSelectedObjects() == null) {
                return;
            }
            // The filter flag applies to a single export only; it is reset so the next action
            // falls back to allowsGrouping.
            frontend.useResult(createRequest(filterFlag), createExportRequest(filterFlag));
            filterFlag = null;
        }

        private Boolean filterFlag = null;

        public void setFilterFlag(Boolean filterFlag) {
            this.filterFlag = filterFlag;
        }
    }

    /**
     * Expands one row in two blocking steps on the executor thread. Each step creates a fresh
     * latch and sends a request; a listener callback or cancel then releases the latch. A null
     * reply at either step, or a cancel, leaves resultObjects null. In that case the UI step
     * clears the loading flag and collapses the row.
     */
    private class ExpandTask implements Runnable, DataAvailableListener, ProgressListener {
        private ResponseLatch expandLatch;
        private ReferenceRow parentRow;
        private StatusMessage requestData;
        private BaseReply response;
        private ArrayList<ReferenceCount> resultObjects;

        private ExpandTask(ReferenceRow parentRow) {
            this.parentRow = parentRow;
        }

        @Override public void dataAvailable(DataAvailableEvent dataAvailableEvent) {
            // The reply is stored before the release, so the waiting run() finds it when await
            // returns.
            response = dataAvailableEvent.getData();
            expandLatch.release();
        }

        public void cancel() {
            // Releases the latch without storing a reply. The first step then sees no reply, and
            // the second step sees the null set at the start of fetchChildren.
            expandLatch.release();
        }

        @Override public void progressAvailable(ProgressEvent progressEvent) {
            getSharedModel().handleUpdate(progressEvent);
        }

        @Override public void run() {
            // The field is set before any request is sent, so onShow can cancel the task while it
            // waits.
            expandTask = this;
            getSharedModel().startShowTimer();
            FrontendSessionController sessionController = getFrontend().getView().getHeapWalker().getSession();
            sendRequest(sessionController);
            // A missing dataset reply skips the second request, leaving resultObjects null.
            if (requestData != null) {
                fetchChildren(sessionController);
            }
            getSharedModel().hideProgress();
            // The field is cleared before the UI step runs, so applyRootState can reset the
            // loading marks again.
            expandTask = null;
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    if (resultObjects != null) {
                        addChildRows();
                    } else {
                        // The placeholder stays in place and the loading flag is cleared, so
                        // expanding the row again passes the checks in expandRow and retries.
                        parentRow.setLoading(false);
                        SelectableTreeTable table = getTreeTable();
                        table.expandRow(table.getRowIndex(parentRow), false);
                    }
                }
            });
        }

        private void sendRequest(FrontendSessionController sessionController) {
            ReferenceCount selectedRc = (ReferenceCount)parentRow.getRowValue();
            int index;
            if (parentRow.getReferenceData() == null) {
                // Top-level rows use the current set, while child rows reuse the dataset created
                // by their parent's expansion.
                index = getCurrentIndex();
            } else {
                index = parentRow.getReferenceData().getSetId();
            }
            // The request covers only this row's count, with recursion decided by the subclass.
            ReferenceRequestMessage request = new ReferenceRequestMessage(index, getReferenceDirection(), Arrays.asList(selectedRc), isRecursive());
            createLatch();
            sessionController.createHeapDatasetAsync(request, this);
            awaitLatch();
            // The reply must be a StatusMessage or null.
            requestData = (StatusMessage)response;
        }

        private void fetchChildren(FrontendSessionController sessionController) {
            // Clearing the field keeps the dataset reply from the first step from being read as
            // the record list.
            this.response = null;
            createLatch();
            // The dataset reply from the first step is what the subclass's request works on.
            fetchReferences(requestData, this, sessionController, allowsGrouping());
            awaitLatch();
            RecordListBase response = (RecordListBase)this.response;
            // A null reply goes down the failure path in run.
            resultObjects = response == null ? null : new ArrayList<ReferenceCount>(response.getRecords());
        }

        @SuppressWarnings({ "unchecked" }) private void addChildRows() {
            // The children get their own root model. createRow then skips the cache for them,
            // because that model is not the tree's delegate.
            SortableTableModel childModel = buildModel(resultObjects);
            int childRows = childModel.getRowCount();
            List<Row> children = new ArrayList<>(childRows);
            for (int i = 0; i < childRows; i++) {
                Object childObject = childModel.getRow(i);
                ReferenceRow childRow = (ReferenceRow)createRow(childObject, childModel);
                // Each child keeps this expansion's dataset, so its own expansion and
                // createRequest use that set id.
                childRow.setReferenceData(requestData);
                // If the row's table support already holds a row that references this child, the
                // placeholder is dropped and the child cannot be expanded again.
                if (childRow.hasChildren() && hasEquivalentRow(childRow)) {
                    childRow.removeAllChildren();
                }
                children.add(childRow);
            }
            // Replaces the placeholder with the real children.
            parentRow.setChildren(children);
            getTreeTableModel().refresh();
        }

        private boolean hasEquivalentRow(ReferenceRow childRow) {
            TableSupport tableSupport = TableSupport.forRow(parentRow);
            ExpandableRow[] rows = tableSupport.getRows();
            for (ExpandableRow row : rows) {
                ReferenceRow refRow = (ReferenceRow)row;
                if (refRow.containsReference(childRow)) {
                    childRow.setChildrenLoaded(true);
                    return true;
                }
            }
            return false;
        }

        private SortableTableModel buildModel(ArrayList<ReferenceCount> referenceInfo) {
            ReferenceTableModel rootModel = createRootModel();
            applyRootState(rootModel, referenceInfo);
            return rootModel;
        }

        private void createLatch() {
            expandLatch = new ResponseLatch(1);
        }

        private void awaitLatch() {
            try {
                expandLatch.await();
            }
            catch (InterruptedException e) {
                // After an interrupt, the stack trace is printed and the task continues with
                // whatever reply it holds.
                e.printStackTrace();
            }
        }
    }
}
