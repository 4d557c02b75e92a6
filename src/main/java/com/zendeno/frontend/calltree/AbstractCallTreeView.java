/*
 * Drives a Swing call tree view. Call tree data from the session is built into a CallTreeModel on
 * the calling thread and applied later through FrontendApplication.runLater, and the expanded,
 * collapsed and selected paths are carried from the old model to the new one by a
 * CallPathResolver. Node expansion and exports ask the session controller for call stacks, and
 * dataAvailable routes the replies either to the current view or to a daemon quick search thread.
 * That thread walks the tree, blocks on unfetched placeholders and hands matches back to the Swing
 * event thread, sharing selectedPath, quickSearchResult and the cancel flag with it. Subclasses
 * supply the nodes, column titles, value format and filter support, and a tree map mode prunes and
 * extends the model before it is shown.
 */
package com.zendeno.frontend.calltree;

import com.ui.platform.TextUtil;
import com.ui.widgets.ProgressDialog2;
import com.ui.widgets.TreeUtils;
import com.ui.widgets.YesNo;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.SingleItemMessage;
import com.zendeno.core.comm.messages.SimpleResponse;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.CallTreeNode.NodeValues;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.TaggedId;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.actions.FreezeAction;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.settings.views.ScaledConfig;
import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.ui.ExportTarget.ExportFormat;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.FilterSet;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelection;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.tree.view.TreeViewTable;
import com.zendeno.frontend.tree.view.Icons;
import com.zendeno.frontend.tree.view.TreeController;
import com.zendeno.frontend.tree.view.TreeMenuBuilder;
import com.zendeno.frontend.ui.view.tree.actions.FilterHelper;
import com.zendeno.frontend.ui.view.treemap.TreeMapPanel;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.ui.view.treemap.actions.ActionHandler;
import com.zendeno.frontend.ui.view.treemap.actions.CollapseAction;
import com.zendeno.frontend.ui.view.treemap.actions.ExpandAction;
import com.zendeno.frontend.ui.view.treemap.actions.HotSpotAction;
import com.zendeno.frontend.views.BaseView;
import com.zendeno.frontend.views.TraceListener;
import com.zendeno.frontend.views.trees.calltree.actions.CallTreeFilterHelper;
import com.zendeno.frontend.views.trees.calltree.actions.ColumnsHelper;
import com.zendeno.frontend.views.trees.calltree.actions.FilterButtonHelper;
import com.zendeno.frontend.views.trees.calltree.actions.NodeHelper;
import com.zendeno.frontend.views.trees.calltree.hidden.HiddenNodeFilter;
import com.zendeno.frontend.views.trees.calltree.hidden.HiddenNodesDialog;
import com.zendeno.frontend.views.trees.calltree.hidden.HiddenNodesModel;
import com.zendeno.frontend.table.NumericCellRenderer;

import com.zendeno.frontend.views.common.view.ViewConfig;
import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;
import javax.swing.tree.TreeCellRenderer;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.A.A.B.quicksearch.QuickSearch;
import com.A.A.B.quicksearch.QuickSearchTree;
import com.A.A.B.quicksearch.Searchable;
import com.A.A.B.quicksearch.SearchMode;
import com.A.A.B.quicksearch.TextMatcher;

public abstract class AbstractCallTreeView extends TreeController<SessionWindow> implements DataAvailableListener,
        Searchable, TraceListener {
    protected static final String EXPAND_BACKTRACES_KEY = "expandbacktraces";
    /**
     * Export option checked by isValidExpandOption and read by expandBacktraces; when the property
     * is absent, "false" is used, so backtraces stay collapsed.
     */
    protected static Descriptor2 expandBacktracesOption = new Descriptor2(EXPAND_BACKTRACES_KEY, "true|false",
            "Expand backtraces in HTML or XML format. The default value is \"false\".");

    private static final String VIEW_MODE_KEY = "viewmode";
    /**
     * Lists every ViewMode name joined by pipes as the allowed values; addFormatOption offers it
     * only when a view config exists.
     */
    private static Descriptor2 viewModeOption = new Descriptor2(VIEW_MODE_KEY,
            joinWithPipes(ViewMode.values()), "Selects the view mode for the export. The default value is \"tree\".");

    private TreeViewPanel treeContainer;
    /**
     * Passed to TextMatcher.matchesWord for every quick search comparison of a node's text.
     */
    private static final char[] OPEN_PAREN_CHARS = new char[] {
            '(',
    };
    /**
     * Maps paths from an old model onto the equivalent nodes of a rebuilt model, so expansion,
     * selection and pending paths survive an update.
     */
    private CallPathResolver treeStateHelper;
    /**
     * True only while applyTreeUpdate runs from reload or updateTreeAsync; isRebuilding exposes
     * it.
     */
    private boolean rebuilding = false;
    private ColumnsHelper columnsHelper;
    private NodeHelper nodeHelper;
    private ActionHandler actionHandler;
    private ExpandAction expandAction;
    private CollapseAction collapseAction;
    private HotSpotAction hotSpotAction;
    private NodeComparator nodeComparator;
    private QuickSearch quickSearchState;
    /**
     * Path of the current quick search match. It is read and written by the search thread and the
     * event thread, and cleared by endSearch or when a rebuild can no longer resolve it.
     */
    private TreePath selectedPath;
    /**
     * Set while a search request is running, so that further search calls only replace
     * quickSearchText instead of queuing another request.
     */
    private boolean quickSearching = false;
    /**
     * Polled by searchFrom on every step; endSearch sets it to stop a running scan, and
     * prepareSearch clears it.
     */
    private boolean quickSearchCancelled = false;
    private String quickSearchText;
    private QuickSearchThread quickSearchThread;
    /**
     * Request id of the call stack fetch the quick search thread is blocked on; dataAvailable
     * compares reply ids against it.
     */
    private int quickSearchResult;
    private ProgressDialog2 fetchDialog;
    private FilterHelper filterHelper;
    private FilterButtonHelper filterButtonHelper;
    private HiddenNodesDialog hiddenNodesDialog;
    private JButton filterButton;
    private TableColumn hotSpotColumn;
    /**
     * Path to select after the next tree update; applyTreeUpdate resolves it against the new model
     * and clears it so it applies once.
     */
    private TreePath pendingSelectionPath;
    private ExpandSettings expandSettings;
    private ViewConfig viewConfig;

    public AbstractCallTreeView(BaseView context) {
        // Uses the context's own provider as the model holder.
        this(context, context.getProvider());
    }

    public AbstractCallTreeView(BaseView context, TreeModelHolder<SessionWindow> modelHolder) {
        super(context, modelHolder);
        treeStateHelper = new CallPathResolver();

        FrontendSessionController session = getModel().getSessionController();
        // Both reply types arrive in dataAvailable; only SingleItemMessage replies are acted on
        // there.
        session.addListener(SingleItemMessage.class, this);
        session.addListener(SimpleResponse.class, this);
    }

    public SectionPanel getSectionPanel() {
        return getModel().getSectionPanel();
    }

    public ColumnsHelper getColumnsHelper() {
        return columnsHelper;
    }

    public NodeHelper getNodeHelper() {
        return nodeHelper;
    }

    public FilterHelper getFilterHelper() {
        return filterHelper;
    }

    public FilterButtonHelper getFilterButtonHelper() {
        return filterButtonHelper;
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public ExpandAction getExpandAction() {
        return expandAction;
    }

    public CollapseAction getCollapseAction() {
        return collapseAction;
    }

    public HotSpotAction getHotSpotAction() {
        return hotSpotAction;
    }

    @Override
    protected void onExport(ExportFormat mode) {
        super.onExport(mode);

        // The fetch dialog appears only when the whole tree is exported, because only then do the
        // pending call stack requests have to be completed first.
        if (isEntireTreeSelected()) {
            Runnable fetchTask = new Runnable() {
                public void run() {
                    try {
                        onFetchStart();
                        // Sends the requests queued by onFetchStart and the export before waiting
                        // on the event queue.
                        getModel().getSessionController().flushPendingRequests();
                        try {
                            // waits until the event queue has processed the pending tree updates
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                }
                            });
                        }
                        catch (Exception ex) {
                            // ignore
                        }
                    }
                    finally {
                        // Runs in finally so the dialog closes and is released even if the fetch
                        // or the wait throws.
                        fetchDialog.setVisible(false);
                        fetchDialog.dispose();
                    }
                }
            };
            // The task refers to the fetchDialog field, which is assigned here before the dialog
            // is shown.
            fetchDialog = new ProgressDialog2(getCurrentFrame(), "ZendeNo", false, "Fetching entire tree ...", null, false,
                    fetchTask, null);
            fetchDialog.setVisible(true);
        }
    }

    protected void onFetchStart() {
    }

    /** Shows the quick search popup of the current tree. */
    public void refreshSelection() {
        // A tree map has no JTree to search, so no popup is shown.
        if (isTreeMapView()) {
            return;
        }
        else {
            CallTreeController controller = treeContainer.getCurrentView();
            if (controller == null) {
                return;
            }
            JTree tree = controller.getTree();
            // Only QuickSearchTree instances support the popup; other trees are left alone.
            if (tree instanceof QuickSearchTree) {
                quickSearchState.showPopup(tree);
            }
        }
    }

    public void prepareSearch() {
        // Must be called before a new search: after endSearch the cancel flag stays set, and
        // searchFrom would otherwise stop at once.
        quickSearchCancelled = false;
        ((QuickSearchTree) treeContainer.getCurrentView().getTree()).setSearchActive(true);
    }

    /**
     * Synchronized on the view, like dataAvailable, so the thread is created once and a request is
     * handed over under the same lock that guards quickSearchResult.
     */
    public synchronized boolean search(String text, SearchMode direction) {
        // The text is stored even when a search is already running; the running thread reads
        // quickSearchText as it goes, so typing refines an ongoing search.
        quickSearchText = text;

        if (!quickSearching) {
            quickSearching = true;

            quickSearchState.startBlinking();

            // The daemon thread is created lazily and reused; awaitStart blocks until run has
            // entered its wait loop, so the first request cannot be missed.
            if (quickSearchThread == null) {
                quickSearchThread = new QuickSearchThread();
                quickSearchThread.start();
                quickSearchThread.awaitStart();
            }

            quickSearchThread.request(direction);
        }

        // Always reports true; the outcome is signalled later through stopBlinking on the quick
        // search state.
        return true;
    }

    protected void expandBacktraces(ExportFormat mode, Properties properties) {
        if (mode == NO_FORMAT) {
            return;
        }

        // Any value other than "true" (case ignored) leaves the tree as it is.
        if (properties.getProperty(EXPAND_BACKTRACES_KEY, "false").equalsIgnoreCase("true")) {
            CallTreeController controller = getTreeContainer().getCurrentView();
            JTree tree = controller.getTree();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            int childCount = root.getChildCount();
            boolean waitResponse = false;
            for (int i = 0; i < childCount; i++) {
                // Requests the call stack of each top-level node with depth and ratio zero; a
                // positive return value means a request was queued.
                int n = controller.requestCallStack((CallNode) root.getChildAt(i), 0, 0, false);
                if (n > 0) {
                    waitResponse = true;
                }
            }
            if (waitResponse) {
                // Flushed only when at least one request was queued, then every node is expanded
                // for the export.
                getModel().getSessionController().flushPendingRequests();
            }
            expandAll(tree);
        }
    }

    @Override
    protected void addFormatOption(List<Descriptor2> list) {
        super.addFormatOption(list);
        list.add(expandBacktracesOption);
        if (hasViewConfig()) {
            list.add(viewModeOption);
            // The tree map size options are added only together with the view mode option.
            addSizeOptions(list, "tree map", "", " Only relevant if \"" + VIEW_MODE_KEY + "\" is set to \""
                    + ViewMode.TREE.getName() + "\".");
        }
    }

    private void scrollToSelection() {
        CallTreeController controller = treeContainer.getCurrentView();
        JTree tree = controller.getTree();
        ((CallTreeRenderer) tree.getCellRenderer()).setSearchText(quickSearchState.getSearchText(), selectedPath);
        // Expansion notifications are suppressed while the match's ancestors are opened, and
        // re-enabled before selecting and scrolling.
        treeContainer.setSuppressed(true);
        tree.makeVisible(selectedPath);
        treeContainer.setSuppressed(false);
        tree.setSelectionPath(selectedPath);
        tree.scrollPathToVisible(selectedPath);
        // Repaints the matched row so the new highlight is drawn.
        controller.getModel().nodeChanged((TreeNode) selectedPath.getLastPathComponent());
    }

    public void endSearch() {
        // Stops any scan in progress at its next step, even when no view is shown.
        quickSearchCancelled = true;

        CallTreeController controller = treeContainer.getCurrentView();
        if (controller != null) {
            JTree tree = controller.getTree();
            ((CallTreeRenderer) tree.getCellRenderer()).clearSearch();
            if (selectedPath != null) {
                // Repaints the previously matched row so its highlight disappears.
                controller.getModel().nodeChanged((TreeNode) selectedPath.getLastPathComponent());
            }
            selectedPath = null;
            ((QuickSearchTree) tree).setSearchActive(false);
        }
        else {
            selectedPath = null;
        }
    }

    protected boolean isQuickSearchActive() {
        return quickSearchState.isActive();
    }

    @Override
    public void showView() {
        super.showView();
        treeContainer.updateActions();
    }

    @Override
    public void resetView() {
        super.resetView();
        treeContainer.clearViews();
        // A running search thread also resets this flag in its finally block.
        quickSearching = false;
        // -1 means no quick search fetch is pending, so no reply's request id can match it.
        quickSearchResult = -1;
        refreshAllViews();
    }

    @Override
    public void startView() {
        String message;
        Icon icon;
        // A frozen session gets a hint to unfreeze; otherwise a waiting message is shown until
        // data arrives.
        if (getModel().getSessionController().isFrozen()) {
            message = "unfreeze to view data";
            icon = FreezeAction.unfreezeSmallIcon;
        }
        else {
            message = "expecting data, please wait ...";
            icon = SectionPanel.expectingViewIcon;
        }

        treeContainer.showMessageCard(message, icon);
        onWaitingHook();
    }

    public void onTerminated() {
        treeContainer.showMessageCard("No data was received because the profiled JVM has terminated",
                CallTreeRenderer.TERMINATED_ICON);
    }

    public void onWaitingHook() {
    }

    public void setData(ThreadSelection data) {
        treeContainer.setData(data);

        // Deferred so the button reflects the filters of the view that setData has just installed.
        FrontendApplication.runLater(new Runnable() {
            public void run() {
                updateFilterButton();
            }
        });
    }

    private void updateFilterButton() {
        // The filter button and its helper exist only when filters are supported, so nothing is
        // touched otherwise.
        if (!supportsFilters()) {
            return;
        }
        CallTreeController controller = treeContainer.getCurrentView();
        // The button is shown and enabled only while the current view has at least one hidden node
        // filter.
        boolean b = controller != null && controller.getFilters().size() > 0;
        filterButtonHelper.setEnabled(b);
        filterButton.setVisible(b);
    }

    public void onTreeUpdated(boolean sort, JTree tree) {
    }

    public synchronized void dataAvailable(DataAvailableEvent event) {
        final BaseReply reply = event.getData();
        // Replies that arrive before any view exists are dropped; types other than
        // SingleItemMessage are ignored.
        if (treeContainer.getCurrentView() != null) {
            if (reply instanceof SingleItemMessage) {
                // A reply whose id equals the pending quick search request wakes the blocked
                // search thread on the event thread; all other replies go to the current view.
                if (reply.getRequestId() == quickSearchResult) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            quickSearchThread.onCallStack((SingleItemMessage) reply);
                        }
                    });
                }
                else {
                    FrontendApplication.runLater(new Runnable() {
                        public void run() {
                            treeContainer.getCurrentView().onCallStackReceived((SingleItemMessage) reply);
                        }
                    });
                }
            }
        }
    }

    public synchronized void updateTree(CallTreeNode callTree) {
        // Plain updates keep the current order and selection and have no path to select.
        updateTreeModel(callTree, false, null);
    }

    public synchronized void updateTreeWithPath(CallTreeNode callTree, List<TaggedId> list) {
        updateTreeModel(callTree, false, list);
    }

    public synchronized void updateTreeModel(CallTreeNode callTree, boolean sort, List<TaggedId> list) {
        // The popup is hidden because the rows it refers to are about to be replaced.
        if (isQuickSearchActive()) {
            quickSearchState.hidePopup();
        }

        CallTreeController controller = treeContainer.getCurrentView();
        updateTreeAsync(controller, callTree, sort, list);

        // The raw data is handed to the controller at once, while the model built from it is
        // applied later.
        controller.setCallData(callTree);
    }

    @Override
    public synchronized void reload() {
        CallTreeController controller = treeContainer.getCurrentView();
        CallTreeModel model = (CallTreeModel) ((TreeViewTable) controller.getTree()).getModel();
        // The current model is re-applied without re-sorting; rebuilding is true only for that
        // call.
        rebuilding = true;
        applyTreeUpdate(controller, model, false, null);
        rebuilding = false;
    }

    public CallTreeNode getCallTree() {
        CallTreeController controller = treeContainer.getCurrentView();
        if (controller == null) {
            return null;
        }
        else if (controller.getModel().isLazy()) {
            DefaultMutableTreeNode node = controller.getHandler().getSelectedNode();
            if (node == null) {
                return null;
            }
            return ((CallNode) node).getEntry().getOwner();
        }
        else {
            // Otherwise the expanded paths, plus the pending selection, are merged into a new
            // skeleton tree; paths root/A/B and root/A/C give root with one A holding B and C.
            List<TreePath> list = TreeUtils.collectExpandedPaths(controller.getTree(), getSelectedPathForSearch());
            if (pendingSelectionPath != null) {
                list.add(pendingSelectionPath);
            }

            // No expanded path and no pending selection means there is nothing to describe, so
            // null is returned.
            if (list.size() == 0) {
                return null;
            }
            CallTreeNode root = new CallTreeNode(new CallTreeNode.NodeValues(null));
            for (TreePath path : list) {
                buildCallPath(root, path);
            }
            return root;
        }
    }

    @Override
    public void onNodeExpanding(DefaultMutableTreeNode node) {
        // Non-call nodes and disconnected sessions fall back to the default expansion.
        if (!(node instanceof CallNode) || !getModel().getSessionController().isConnected()) {
            super.onNodeExpanding(node);
            return;
        }

        // When expansion is disabled, the node is neither fetched nor passed to the default
        // handling.
        if (isExpandEnabled()) {
            CallNode callNode = (CallNode) node;
            ExpandSettings settings = getExpandSettings();
            // Fetches the subtree with the depth and ratio from the expand settings, and reports
            // that a node is expanding.
            treeContainer.getCurrentView().requestCallStack(callNode, settings.getDepth(), settings.getRatio(), true);
        }
    }

    protected ExpandSettings createTreeState() {
        return ExpandSettings.create(this);
    }

    protected ExpandSettings getExpandSettings() {
        // Created on first use through the overridable createTreeState and cached afterwards.
        if (expandSettings == null) {
            expandSettings = createTreeState();
        }
        return expandSettings;
    }

    @Override
    public void expandNode(DefaultMutableTreeNode node, int depth, int startLevel) {
        // A ratio of zero expands only children whose time is above zero.
        expandRecursively(node, depth, 0, startLevel);
    }

    /**
     * Expands node, then descends while the level counter n stays below depth; with depth 2 and n
     * 0, the node and its qualifying children are expanded but not the grandchildren.
     */
    public void expandRecursively(DefaultMutableTreeNode node, int depth, int ratio, int n) {
        TreePath path = new TreePath(node.getPath());
        treeContainer.setSuppressed(true);
        treeContainer.getCurrentView().getTree().expandPath(path);

        n++;
        if (n < depth) {
            int count = node.getChildCount();
            // ratio is given in per mille of the parent's time
            double d = ratio / 1000.0d;
            for (int i = 0; i < count; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                if (child instanceof CallNode) {
                    if (node instanceof CallNode) {
                        // Share of the parent's time; the parent's time is raised to at least 1 to
                        // avoid division by zero. With ratio 100 (d 0.1) and parent time 500, a
                        // child of 60 (0.12) is expanded and one of 40 (0.08) is not.
                        double ratio2 = 1.0 * (((CallNode) child).getTime()) / Math.max(((CallNode) node).getTime(), 1);
                        if (ratio2 > d) {
                            expandRecursively(child, depth, ratio, n);
                        }
                    }
                }
            }
        }

        treeContainer.setSuppressed(false);
    }

    public TreeViewPanel getTreeContainer() {
        return treeContainer;
    }

    /**
     * Builds the method id and line number list from the second component onward; when path is
     * given, its entries come first, followed by those of pathNode's own path. Every component
     * after the root must be a CallNode.
     */
    public List<TaggedId> getPathToNode(CallNode pathNode, TreePath path) {
        TreeNode pathNodes[] = pathNode.getPath();
        List<TaggedId> list;
        if (path == null) {
            // The capacity leaves out the root, which collectPathEntries skips.
            list = new ArrayList<TaggedId>(pathNodes.length - 1);
            collectPathEntries(pathNodes, list);
        }
        else {
            list = new ArrayList<TaggedId>(pathNodes.length + path.getPathCount() - 2);
            collectPathEntries(path.getPath(), list);
            collectPathEntries(pathNodes, list);
        }

        return list;
    }

    public boolean isRebuilding() {
        return rebuilding;
    }

    public boolean isFilterAllowed() {
        return true;
    }

    public boolean isTreeMapView() {
        return false;
    }

    @Override
    public DefaultTableColumnModel createColumnModel(TreeViewTable tree) {
        DefaultTableColumnModel model = buildColumnModel(tree);
        int columnCount = model.getColumnCount();

        // The optional average column takes the next model index, and the hot spot column always
        // follows it; with two base columns these are 2 and 3, or just 2 without an average
        // column.
        if (tree != null && hasExtraColumn()) {
            TableColumn column = new TableColumn(columnCount++);
            column.setHeaderValue(getAverageColumnTitle());
            column.setPreferredWidth(85);
            column.setMinWidth(50);
            column.setCellRenderer(new AverageCellRenderer(((CallTreeModel) tree.getModel()).getValues()));
            model.addColumn(column);
        }

        // The column is kept so applyTreeUpdate can refresh its title and getHotSpotColumnIndex
        // can report its model index.
        TableColumn column = hotSpotColumn = new TableColumn(columnCount++);
        column.setHeaderValue(getHotSpotColumnTitle());
        column.setPreferredWidth(85);
        column.setMinWidth(50);
        column.setCellRenderer(new NumericCellRenderer());
        model.addColumn(column);

        return model;
    }

    @Override
    protected JTree getTree() {
        CallTreeController controller = treeContainer.getCurrentView();
        if (controller != null) {
            return controller.getTree();
        }
        return null;
    }

    public CallTreeHandler getSelectedTreeModel() {
        CallTreeController controller = treeContainer.getCurrentView();
        if (controller != null) {
            return controller.getHandler();
        }
        return null;
    }

    protected boolean hasExtraColumn() {
        return false;
    }

    /**
     * Model index of the invocations (hot spot) column; the columns a subclass adds itself come
     * after it. -1 before the columns exist.
     */
    public int getHotSpotColumnIndex() {
        return hotSpotColumn == null ? -1 : hotSpotColumn.getModelIndex();
    }

    @Override
    public GroupingMode getGroupingMode() {
        return GroupingMode.METHOD;
    }

    /** The whole tree can be exported; no view filter bar unless a subclass adds one. */
    @Override
    protected boolean supportsEntireTree() {
        return true;
    }

    @Override
    protected FilterSet getViewFilters() {
        return null;
    }

    @Override
    public void reorderRows() {
        reload();
    }

    public abstract ScaledConfig createQueryDefinition();

    public abstract CallNode createNode(NodeValues values, CallTreeModel model);

    protected abstract int getNodeValue(CallNode node, int index, int depth);

    protected abstract String getHotSpotColumnTitle();

    protected abstract boolean isHotSpotMode();

    protected abstract boolean supportsFilters();

    protected abstract ValueFormat getValueFormat();

    protected void onNodesHidden() {
    }

    protected String getAverageColumnTitle() {
        return "Average";
    }

    protected QuickSearch getCellRendererHelper() {
        return quickSearchState;
    }

    /**
     * Orders top-level call nodes by the sort column. Numeric comparisons put larger values first,
     * text is compared in ascending order, and descending sort reverses both.
     */
    public class NodeComparator implements Comparator<CallNode> {
        public int compare(CallNode n1, CallNode n2) {
            int diff = 0;

            int avgColumn = -1;
            // These indices line up with createColumnModel only when the base column model has two
            // columns: text at 0, value at 1, then the average and hot spot columns.
            int hotSpotColumn = 2;
            if (hasExtraColumn()) {
                avgColumn = 2;
                hotSpotColumn = 3;
            }

            int sortCol = getSortColumn();

            if (sortCol == 0) {
                diff = n1.getText().compareTo(n2.getText());
            }
            else if (sortCol == 1) {
                diff = compareLongs(n1.getEntry().getValue(), n2.getEntry().getValue());
            }
            else if (sortCol == avgColumn) {
                int count1 = n1.getEntry().getCount();
                int count2 = n2.getEntry().getCount();
                long value1 = n1.getEntry().getValue();
                long value2 = n2.getEntry().getValue();
                // Average per call: a value of 900 over 3 calls compares as 300; a count of 0
                // compares the raw value.
                diff = compareLongs(count1 == 0 ? value1 : value1 / count1, count2 == 0 ? value2 : value2 / count2);
            }
            else if (sortCol == hotSpotColumn) {
                diff = compareInts(n1.getEntry().getCount(), n2.getEntry().getCount());
            }

            // Any other sort column leaves diff at 0, so the order of such nodes is left
            // unchanged.
            return diff * (isSortDescending() ? -1 : 1);
        }

        @Override
        public boolean equals(Object object) {
            // Identity equality: two comparators are equal only when they are the same instance.
            return object == this;
        }

        protected int compareFloats(float f1, float f2) {
            if (f1 > f2) {
                return -1;
            }
            else if (f1 < f2) {
                return 1;
            }
            return 0;
        }

        protected int compareInts(int i1, int i2) {
            if (i1 > i2) {
                return -1;
            }
            else if (i1 < i2) {
                return 1;
            }
            return 0;
        }

        protected int compareLongs(long l1, long l2) {
            if (l1 > l2) {
                return -1;
            }
            else if (l1 < l2) {
                return 1;
            }
            return 0;
        }
    }

    protected boolean allowsSorting() {
        return true;
    }

    protected String getHotSpotLabel() {
        return "Hot spot";
    }

    protected NodeComparator createNodeComparator() {
        return null;
    }

    protected boolean isFiltering() {
        return false;
    }

    protected float getThreshold() {
        return 0;
    }

    @Override
    protected void beforeBuild() {
        super.beforeBuild();
        // A new view config is created on each build, and a view mode change re-applies the view
        // settings to every tree and refreshes the actions.
        viewConfig = new ViewConfig();
        viewConfig.addListener(new ViewConfig.Listener() {
            public void viewModeChanged(ViewMode mode) {
                refreshAllViews();
                treeContainer.updateActions();
            }
        });

        columnsHelper = new ColumnsHelper(this);
        nodeHelper = new NodeHelper(this);
        // The filter helpers stay null without filter support; configureMenu, configureToolBar and
        // updateFilterButton check supportsFilters before using them.
        if (supportsFilters()) {
            filterHelper = new CallTreeFilterHelper(this);
            filterButtonHelper = new FilterButtonHelper(this);
        }
        actionHandler = new ActionHandler(this);
        expandAction = new ExpandAction(this);
        collapseAction = new CollapseAction(this);
        hotSpotAction = new HotSpotAction(this);
    }

    @Override
    protected void configureMenu(MenuBuilder builder) {
        builder.createItemLast(columnsHelper, MenuBuilder.PRIORITY_LOW);
        builder.createItemLast(nodeHelper, MenuBuilder.PRIORITY_LOW);
        if (supportsFilters()) {
            builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
            builder.createItemLast(filterHelper, MenuBuilder.PRIORITY_LOW);
            builder.createItemLast(filterButtonHelper, MenuBuilder.PRIORITY_LOW);
        }
        builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW + 1);
        super.configureMenu(builder);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        treeContainer = createTreeContainer();
        // May be null, in which case sortTreeNodes returns models unsorted.
        nodeComparator = createNodeComparator();
        quickSearchState = new QuickSearch(this);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(treeContainer, BorderLayout.CENTER);
    }

    protected void buildTreeMapNodes(CallTreeModel model) {
        // Only tree map mode changes the model; in tree mode it is shown as built.
        if (getViewType() == ViewMode.TREE_MAP) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
            // Nodes are first collected and only removed after the enumeration, because changing
            // the tree during a depth-first walk would disturb it.
            Enumeration enumeration = root.depthFirstEnumeration();
            Set<DefaultMutableTreeNode> nodesToRemove = new HashSet<DefaultMutableTreeNode>();
            Set<CallNode> remainingTimeSet = new HashSet<CallNode>();

            while (enumeration.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
                if (node == root) {
                    continue;
                }

                if (node instanceof CallNode) {
                    CallNode callNode = (CallNode) node;
                    NodeValues values = callNode.getEntry();
                    // Nodes without values, placeholders and nodes with id 0 are removed, as is
                    // every node that is not a CallNode.
                    if (values == null || values == CallTreeNode.NO_VALUES || values.getId() == 0) {
                        nodesToRemove.add(node);
                    }
                    else {
                        if (!callNode.isLeaf() && !nodesToRemove.contains(node)) {
                            // A node with children keeps its inherent time visible when it exceeds
                            // 5% of its total: time 1000 and self time 80 gives 80 > 50, so it
                            // qualifies.
                            if (callNode.getSelfTime() > 0.05 * callNode.getTime()) {
                                remainingTimeSet.add(callNode);
                            }
                        }
                    }
                }
                else {
                    nodesToRemove.add(node);
                }
            }

            for (DefaultMutableTreeNode node : nodesToRemove) {
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                if (parent != null) {
                    parent.remove(node);
                }
                else {
                    System.out.println("no parent for " + node);
                }
            }

            // nodes with a significant inherent time get an extra child that shows that time
            for (CallNode callNode : remainingTimeSet) {
                // A copy of the parent's values, carrying only the self time, becomes the first
                // child, so the tree map shows the time spent in the node itself.
                NodeValues values = callNode.getEntry().copyNode();
                values.setValue(callNode.getSelfTime());
                CallNode newNode = createNode(values, model);
                newNode.setSelected(true);
                callNode.insert(newNode, 0);
            }
        }
    }

    protected TreePath getSelectedPathForSearch() {
        return null;
    }

    protected TreeViewPanel createTreeContainer() {
        return new TreeViewPanel(this);
    }

    @Override
    protected TreeMenuBuilder createSortHelper() {
        return new CallTreeMenu(this);
    }

    protected CallPathResolver getTreeStateHelper() {
        return treeStateHelper;
    }

    protected void onCreateNode(CallTreeModel model, CallTreeBuilder builder) {
    }

    protected synchronized void updateTreeAsync(final CallTreeController controller, CallTreeNode callTree,
            final boolean sort, final List<TaggedId> list) {
        // The model is built on the calling thread; only applying it to the tree is deferred.
        final CallTreeModel model = buildTreeModel(callTree, controller);
        FrontendApplication.runLater(new Runnable() {
            public void run() {
                // rebuilding brackets the deferred apply so isRebuilding reports true while the
                // new model is installed.
                rebuilding = true;
                applyTreeUpdate(controller, model, sort, list);
                rebuilding = false;
            }
        });
    }

    protected boolean isAutoExpanding() {
        return false;
    }

    protected void refreshAllViews() {
        for (CallTreeController controller : getTreeContainer().getTreeViews()) {
            JTree tree = controller.getTree();
            if (tree instanceof TreeViewTable) {
                applyViewSettings((TreeViewTable) tree);
            }
        }
    }

    protected void applyViewSettings(TreeViewTable tree) {
        ScaledConfig config = createQueryDefinition();
        // Subclasses that return no query definition leave the tree unchanged.
        if (config == null) {
            return;
        }
        ChoiceMarker marker = (ChoiceMarker) config.getScale();
        tree.applySummaryFilter(marker);
        // The average renderer is present only when the extra column was created, so null is
        // checked.
        AverageCellRenderer renderer = ((ValueTreeRenderer) tree.getRenderer()).getCellRenderer();
        if (renderer != null) {
            renderer.applyConfig(marker);
        }
    }

    @Override
    protected String getNodeElementName(DefaultMutableTreeNode node) {
        // A node whose parent is the root is a top-level entry; in hot spot mode those are
        // exported as "hotspot" elements.
        if (node.getParent().getParent() == null && isHotSpotMode()) {
            return "hotspot";
        }
        else {
            return super.getNodeElementName(node);
        }
    }

    @Override
    protected void addNodeAttributes(Icons node, Map<String, String> map) {
        super.addNodeAttributes(node, map);

        // Every exported node must be a CallNode, or the cast fails.
        CallNode callNode = (CallNode) node;
        map.put(getValueKey(), String.valueOf(callNode.getTime()));
        map.put("count", String.valueOf(callNode.getEntry().getCount()));
        if (!isHotSpotMode()) {
            // With a value key of "time" this writes "inherentTime"; hot spot exports omit the
            // inherent value.
            map.put("inherent" + TextUtil.capitalizeFirst(getValueKey()), String.valueOf(callNode.getSelfTime()));
        }
        short lineNumber = callNode.getLineNumber();
        // Line numbers of zero or below are written as -1.
        map.put("lineNumber", String.valueOf(lineNumber <= 0 ? -1 : (int) lineNumber));
        map.put("percent", callNode.getPercentText());
    }

    private void collectPathEntries(Object[] nodes, List<TaggedId> list) {
        // Index 0 is the root and is skipped; the walk stops at the first node without a method
        // id, so the list covers only the resolvable prefix of the path.
        for (int i = 1; i < nodes.length; i++) {
            CallNode callNode = (CallNode) nodes[i];
            MethodInfo2 method = callNode.getMethod();
            short lineNumber = callNode.getLineNumber();
            if (method == null || method.getId() == null) {
                break;
            }
            list.add(new TaggedId(method.getId(), lineNumber));
        }
    }

    private CallTreeModel buildTreeModel(CallTreeNode callTree, CallTreeController controller) {
        CallTreeModel model = treeContainer.createModel();

        CallTreeBuilder builder = null;
        // A null call tree gives an empty model, and onCreateNode then receives a null builder.
        if (callTree != null) {
            // The builder applies the view's threshold, filtering flag and hidden node filters
            // while it visits the call tree.
            builder = new CallTreeBuilder(this, model, null, true, isFiltering(), getThreshold(),
                    controller.getFilters());
            callTree.accept(builder);
        }

        onCreateNode(model, builder);

        return model;
    }

    protected void refreshTreeStates() {
        getTreeContainer().getCurrentView().refresh();
    }

    private void applyTreeUpdate(CallTreeController controller, CallTreeModel model, boolean sort,
            List<TaggedId> list) {

        // The title is refreshed because subclasses may return a different text after a mode
        // change.
        if (hotSpotColumn != null) {
            hotSpotColumn.setHeaderValue(getHotSpotColumnTitle());
        }

        buildTreeMapNodes(model);

        JTree tree = controller.getTree();

        // Expansion, collapse and selection must be read from the old model before setModel
        // replaces it, so they can be resolved against the new nodes.
        List<TreePath> expandedPaths = TreeUtils.getExpandedPaths(tree);
        List<TreePath> collapsedPaths = TreeUtils.getCollapsedChildPaths(tree);
        TreePath[] selection = getSelectionForUpdate(tree);

        CallTreeModel sortedModel = sortTreeNodes(model);
        controller.setModel(sortedModel);
        // A sorting update skips restoring the old expansion and selection.
        if (!sort) {
            TreeUtils.applyToPaths(tree, collapsedPaths, treeStateHelper, new TreeUtils.PathConsumer() {
                public void accept(TreePath path) {
                    // The root is skipped; resolved collapsed call nodes are flagged so they stay
                    // collapsed in the rebuilt tree.
                    if (path.getPathCount() > 1) {
                        if (path.getLastPathComponent() instanceof CallNode) {
                            ((CallNode) path.getLastPathComponent()).setCollapsed(true);
                        }
                    }
                }
            });

            treeContainer.setSuppressed(true);
            TreeUtils.expandPaths(tree, expandedPaths, treeStateHelper);
            treeContainer.setSuppressed(false);

            if (selectedPath != null) {
                TreePath path = TreeUtils.selectPath(tree, selectedPath, treeStateHelper);
                // The quick search match is kept only when it resolves to a path of the same
                // length, meaning the matched node itself still exists; otherwise it is dropped
                // and the search re-matches.
                if (path != null && selectedPath.getPathCount() == path.getPathCount()) {
                    selectedPath = path;
                    scrollToSelection();
                }
                else {
                    selectedPath = null;
                    quickSearchState.refreshMatch();
                }
            }
            else if (list == null) {
                TreeUtils.selectPaths(tree, selection, treeStateHelper);
            }
        }

        if (pendingSelectionPath != null) {
            try {
                // The pending selection is cleared in finally, so it is applied at most once, even
                // if resolving it fails.
                pendingSelectionPath = treeStateHelper.resolve(pendingSelectionPath, sortedModel);
                if (pendingSelectionPath != null) {
                    tree.setSelectionPath(pendingSelectionPath);
                }
            }
            finally {
                pendingSelectionPath = null;
            }
        }
        else if (list != null) {
            selectPath(list);
        }

        controller.setRebuilt(true);
        controller.updateSelection();
        treeContainer.updateActions();
        updateFilterButton();

        if (getViewType() == ViewMode.TREE_MAP) {
            TreeMapPanel treeMap = controller.getHandler();
            DefaultMutableTreeNode oldSelected = treeMap.getSelectedNode();
            DefaultMutableTreeNode newSelected;
            if (oldSelected != null) {
                // The tree map selection is mapped onto the new model; if it resolves to the root,
                // the map's selection is cleared instead of zooming.
                TreePath path = treeStateHelper.resolve(new TreePath(oldSelected.getPath()), sortedModel);
                newSelected = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (newSelected == sortedModel.getRoot()) {
                    treeMap.clearSelection();
                }
                else {
                    treeMap.zoom(newSelected);
                }
            }
            else {
                // Without an earlier tree map selection, the new root is selected.
                newSelected = (DefaultMutableTreeNode) sortedModel.getRoot();
            }
            treeMap.select(newSelected);

            treeMap.repaint();
        }
    }

    // moves a single selection away from a node that is hidden by a filter
    private TreePath[] getSelectionForUpdate(JTree tree) {
        TreePath[] selection = tree.getSelectionPaths();
        // Only a single selection is adjusted; multiple or no selections are returned unchanged.
        if (selection != null && selection.length == 1) {
            if (selection[0].getPathCount() > 1) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection[0].getLastPathComponent();
                if (node instanceof CallNode) {
                    NodeValues values = ((CallNode) node).getEntry();
                    List<HiddenNodeFilter> filters = treeContainer.getCurrentView().getFilters();
                    for (HiddenNodeFilter filter : filters) {
                        if (filter.matches(values)) {
                            // A selected node that a hidden filter matches is replaced by its next
                            // sibling, else its previous sibling, else its parent unless that
                            // parent is the root.
                            DefaultMutableTreeNode n = node.getNextSibling();
                            if (n == null) {
                                n = node.getPreviousSibling();
                            }
                            if (n == null && node.getParent().getParent() != null) {
                                n = (DefaultMutableTreeNode) node.getParent();
                            }
                            if (n != null) {
                                selection[0] = new TreePath(n.getPath());
                            }
                        }
                    }
                }
            }
        }

        return selection;
    }

    protected void expandAll(JTree tree) {
        treeContainer.setSuppressed(true);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // Post-order visits children before their parents, and every node, leaves included, gets
        // its path expanded.
        Enumeration enumeration = root.postorderEnumeration();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
            tree.expandPath(new TreePath(node.getPath()));
        }
        treeContainer.setSuppressed(false);
    }

    private CallTreeModel sortTreeNodes(CallTreeModel model) {
        // Without a comparator the model is used as built.
        if (nodeComparator == null) {
            return model;
        }

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

        // Only the top-level children are sorted; each is validated before it is compared, and
        // deeper levels keep their order.
        List<CallNode> list = new ArrayList<CallNode>(root.getChildCount());
        for (int i = 0; i < root.getChildCount(); i++) {
            CallNode callNode = (CallNode) root.getChildAt(i);
            callNode.validate();
            list.add(callNode);
        }

        Collections.sort(list, nodeComparator);

        // The sorted children are detached from the old root and attached to the root of a fresh
        // model copied from the old one.
        root.removeAllChildren();

        CallTreeModel sortedModel = treeContainer.createModel();
        sortedModel.copyFrom(model);

        root = (DefaultMutableTreeNode) sortedModel.getRoot();
        for (CallNode callNode : list) {
            root.add(callNode);
        }

        return sortedModel;
    }

    private void buildCallPath(CallTreeNode root, TreePath path) {
        CallTreeNode current = root;
        int pathCount = path.getPathCount();

        // Starts below the root and stops at the first component that is not a CallNode or has no
        // method.
        for (int i = 1; i < pathCount; i++) {
            Object pathComponent = path.getPathComponent(i);
            if (pathComponent instanceof CallNode) {
                CallNode callNode = (CallNode) pathComponent;
                MethodInfo2 method = callNode.getMethod();
                if (method == null) {
                    break;
                }
                Long methodId = method.getId();
                short lineNumber = callNode.getLineNumber();

                boolean found = false;
                for (Iterator<CallTreeNode> iterator = current.childIterator(); iterator.hasNext();) {
                    CallTreeNode child = iterator.next();
                    NodeValues values = child.getValues();
                    // An existing child is reused when both the method id and the line number
                    // match; otherwise a child is created from the node's entry, so shared
                    // prefixes are merged.
                    if (values.getId().equals(methodId) && values.getLineNumber() == lineNumber) {
                        current = child;
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    CallTreeNode child = new CallTreeNode(callNode.getEntry());
                    current.addChild(child);
                    current = child;
                }
            }
            else {
                break;
            }
        }
    }

    public void expandSingleChild(CallNode callNode) {
        // Only a node with exactly one child has that child expanded.
        if (callNode.getChildCount() == 1) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) callNode.getFirstChild();
            TreePath path = new TreePath(n.getPath());
            treeContainer.getCurrentView().getTree().expandPath(path);
        }
    }

    public boolean isFiltered(CallNode callNode) {
        return false;
    }

    protected void selectPath(List<TaggedId> list) {
        CallTreeController controller = treeContainer.getCurrentView();
        CallNode node = (CallNode) controller.getModel().getRoot();

        for (TaggedId id : list) {
            // Each id must match a child of the current node; if any step has no match, nothing is
            // selected.
            CallNode next = node.findChildMatching(id);
            if (next == null) {
                return;
            }
            else {
                node = next;
            }
        }

        JTree tree = controller.getTree();
        TreePath path = new TreePath(node.getPath());
        treeContainer.setSuppressed(true);
        // makeVisible opens the ancestors, with expansion notifications suppressed while it does
        // so.
        tree.makeVisible(path);
        tree.setSelectionPath(path);

        treeContainer.setSuppressed(false);
    }

    protected List<NodeValues> getSelectedNodeStates() {
        CallTreeController controller = treeContainer.getCurrentView();
        if (controller != null) {
            TreePath path = controller.getTree().getSelectionPath();
            if (path != null) {
                Object[] currentNodes = path.getPath();
                if (currentNodes != null) {
                    List<NodeValues> list = new ArrayList<NodeValues>();
                    // Collects the entries along the selection from the first node below the root,
                    // stopping at the first component that is not a CallNode.
                    for (int i = 1; i < currentNodes.length; i++) {
                        Object o = currentNodes[i];
                        if (o instanceof CallNode) {
                            list.add(((CallNode) o).getEntry());
                        }
                        else {
                            break;
                        }
                    }
                    return list;
                }
            }
        }

        // Null when there is no view or no selection.
        return null;
    }

    public void hideNode(TreePath path) {
        List<HiddenNodeFilter> filters = getTreeContainer().getCurrentView().getFilters();
        Object o = path.getLastPathComponent();
        if (!(o instanceof CallNode)) {
            return;
        }

        HiddenNodeFilter filter = new HiddenNodeFilter((CallNode) o);
        // A node already covered by an equal filter is not asked about again; equality is decided
        // by HiddenNodeFilter.
        if (!filters.contains(filter)) {
            if (FrontendApplication.confirm(
                            this,
                            "<html>Really hide the selected node?<br><br>The node will only be hidden for the current view parameters."
                                    + "<br><br>You can show hidden nodes again by choosing <b>View->Show Hidden</b> from the main menu.",
                            YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE) == YesNo.YES) {
                // The filter goes straight into the current view's own list, so onNodesHidden and
                // the filter button see it at once.
                filters.add(filter);
                onNodesHidden();
                updateFilterButton();
            }
        }
    }

    public void showHiddenNodes() {
        // The dialog is created once and reused; its filter list is refreshed before each showing.
        if (hiddenNodesDialog == null) {
            hiddenNodesDialog = new HiddenNodesDialog(getCurrentFrame(), this);
        }
        CallTreeController controller = getTreeContainer().getCurrentView();
        hiddenNodesDialog.setFilters(controller.getFilters());
        hiddenNodesDialog.setVisible(true);
        // The cancel state is read after setVisible returns, so a cancelled dialog changes no
        // filters.
        if (hiddenNodesDialog.isCancelled()) {
            return;
        }

        // The chosen filters are removed from the view's live list, which shows those nodes again.
        controller.getFilters().removeAll(hiddenNodesDialog.getSelectedFilters());
        onNodesHidden();
    }

    protected HiddenNodesModel createFilterModel() {
        return new HiddenNodesModel(getGroupingMode());
    }

    public boolean isSelectable(DefaultMutableTreeNode node) {
        // The root and non-call nodes cannot be selected.
        return node.getParent() != null && (node instanceof CallNode);
    }

    @Override
    protected void configureToolBar(ToolBarBuilder builder) {
        super.configureToolBar(builder);

        if (supportsFilters()) {
            filterButton = filterButtonHelper.createButton(true);
            // Hidden until updateFilterButton finds at least one active filter.
            filterButton.setVisible(false);
            builder.addButtonLast(filterButton, ToolBarBuilder.HIGH);
        }
    }

    protected int getPreferredWidth() {
        return 380;
    }

    protected int getPreferredHeight() {
        return 200;
    }

    protected boolean supportsSorting() {
        return getViewType() != ViewMode.TREE_MAP;
    }

    public CallTreeHandler createHandler(JTree tree) {
        return new CallTreeHandler(this, tree);
    }

    public boolean isTreeMode() {
        return getViewType() != ViewMode.TREE_MAP;
    }

    @Override
    protected void addInfoRows(List<ToolItem> list) {
        super.addInfoRows(list);
        if (hasViewConfig()) {
            list.add(new ToolItem("View mode", getViewType().toString()));
        }
    }

    @Override
    public boolean loadFormat(Properties properties, ExportFormat mode) {
        if (!super.loadFormat(properties, mode)) {
            return false;
        }

        if (hasViewConfig()) {
            // The expand option and the view mode are validated only when a view config exists.
            return isValidExpandOption(properties, mode, "")
                    && getViewConfig().isValid(properties.getProperty(VIEW_MODE_KEY));
        }
        else {
            return true;
        }
    }

    protected int getMaxNodes(boolean viewGui) {
        if (getViewType() == ViewMode.TREE_MAP) {
            // A tree map shows at most 20 nodes; GUI views and licensed instances get 10000,
            // anything else 0.
            return 20;
        }
        else if (viewGui || FrontendApplication.getInstance().isLicensed()) {
            return 10000;
        }
        else {
            return 0;
        }
    }

    @Override
    protected ViewConfig getViewConfig() {
        return viewConfig;
    }

    public TreeMapPanel getColumnSet() {
        return getSelectedTreeModel();
    }

    @Override
    public TreeCellRenderer createTreeCellRenderer() {
        return new CallTreeRenderer();
    }

    @Override
    public CompositeTreeCellRenderer createTableRenderer(TreeTable2 table, TreeCellRenderer realDelegate) {
        return new ValueTreeRenderer(table, realDelegate);
    }

    /**
     * Name of the value of the nodes in exports, e.g. "time" or "size".
     */
    protected String getValueKey() {
        return getValueFormat().toString().toLowerCase();
    }

    /**
     * Checks the expand backtraces option of an export; only "true" and "false" are accepted.
     */
    protected boolean isValidExpandOption(Properties properties, ExportFormat format, String prefix) {
        String value = properties.getProperty(prefix + EXPAND_BACKTRACES_KEY);
        // A missing option counts as valid, and the prefix lets the same key be checked under
        // another option name.
        if (value == null || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return true;
        }
        System.err.println("Invalid value for " + prefix + EXPAND_BACKTRACES_KEY + ": " + value);
        return false;
    }

    public JPanel decorateContentPanel(JPanel panel) {
        return panel;
    }

    public void showCallers() {
        // Stores the tree map's root path as the pending selection and switches to tree mode; the
        // next tree update resolves and selects it.
        pendingSelectionPath = new TreePath(getSelectedTreeModel().getRoot().getPath());
        getViewConfig().setViewMode(ViewMode.TREE);
    }

    private class QuickSearchThread extends Thread {
        private SearchMode request;
        private boolean started = false;

        public QuickSearchThread() {
            // A daemon thread, so an idle quick search thread does not keep the JVM running.
            setDaemon(true);
            setName("Quicksearch daemon thread for " + AbstractCallTreeView.this.getName());
        }

        public synchronized void request(SearchMode direction) {
            // Only the latest request is kept; a second request made before the thread picks up
            // the first replaces it.
            this.request = direction;
            notify();
        }

        public synchronized void onCallStack(SingleItemMessage reply) {
            // Synchronized on the thread, so it can only run once waitForFetch has released the
            // monitor by entering wait, and the notify is never lost. Resetting the id stops later
            // replies from being routed here.
            quickSearchResult = -1;
            treeContainer.getCurrentView().onCallStackReceived(reply);
            notify();
        }

        public synchronized void awaitStart() {
            // Returns at once if run has already started; otherwise it waits for the notify that
            // run sends on its first pass.
            if (!started) {
                try {
                    wait();
                }
                catch (InterruptedException ex) {
                }
            }
        }

        @Override
        public void run() {
            while (true) {
                SearchMode direction;
                synchronized (this) {
                    // The first pass signals awaitStart, then waits for requests like every later
                    // pass.
                    if (!started) {
                        started = true;
                        notify();
                    }
                    try {
                        while (request == null) {
                            wait();
                        }
                    }
                    catch (InterruptedException e) {
                        // An interrupt while idle ends the thread.
                        return;
                    }
                    // The request is taken and cleared under the lock, so a request that arrives
                    // during the search is served on the next loop.
                    direction = request;
                    request = null;
                }

                quickSearching = true;
                try {
                    boolean found = search(direction);
                    quickSearchState.stopBlinking(found);
                }
                catch (Exception ex) {
                    // A failed search is printed and the thread keeps serving requests;
                    // quickSearching is reset in every case.
                    ex.printStackTrace();
                }
                finally {
                    quickSearching = false;
                }
            }
        }

        private boolean search(SearchMode direction) {
            CallTreeController controller = treeContainer.getCurrentView();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) controller.getModel().getRoot();
            TreePath selectionPath = controller.getTree().getSelectionPath();
            // A previous match is the starting point; otherwise the tree selection, or the root
            // when nothing is selected.
            if (selectedPath == null) {
                if (selectionPath != null) {
                    selectedPath = selectionPath;
                }
            }
            DefaultMutableTreeNode node;
            if (selectedPath == null) {
                node = root;
            }
            else {
                node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
            }
            // Next and previous first step one node away, so the current match is not found again.
            if (direction == SearchMode.QUICKSEARCH_NEXT) {
                node = node.getNextNode();
            }
            else if (direction == SearchMode.QUICKSEARCH_PREVIOUS) {
                node = node.getPreviousNode();
            }

            if (searchFrom(node, quickSearchText, controller, direction)) {
                return true;
            }

            // A normal search that started from a match and found nothing after it scans again
            // from the root, so the search wraps around.
            if (direction == SearchMode.QUICKSEARCH_NORMAL && selectedPath != null) {
                if (searchFrom(root, quickSearchText, controller, direction)) {
                    return true;
                }
            }

            // A normal search that finds nothing reports failure; next and previous report success
            // even when no further match exists.
            return direction != SearchMode.QUICKSEARCH_NORMAL;
        }

        private boolean searchFrom(DefaultMutableTreeNode node, String searchText, CallTreeController controller,
                SearchMode direction) {
            // The match before this scan, kept so its row can be repainted without the highlight.
            TreePath oldPath = selectedPath;
            while (node != null && !quickSearchCancelled) {
                if (node instanceof CallNode) {
                    CallNode callNode = (CallNode) node;
                    NodeValues values = callNode.getEntry();
                    if (values == CallTreeNode.NO_VALUES) {
                        // placeholder for children that have not been fetched yet
                        DefaultMutableTreeNode next = null;
                        // The neighbour is taken before the fetch, opposite to the search
                        // direction; after the fetch the step at the end of the loop moves from it
                        // back into the position the placeholder held.
                        if (direction == SearchMode.QUICKSEARCH_PREVIOUS) {
                            next = node.getNextNode();
                        }
                        else {
                            next = node.getPreviousNode();
                        }
                        // Blocks until the parent's children arrive; when no request was issued,
                        // the placeholder is simply stepped over.
                        if (waitForFetch(controller, (CallNode) callNode.getParent())) {
                            if (next == null) {
                                System.err.println("null node");
                                return false;
                            }
                            node = next;
                        }
                    }
                    else {
                        if (callNode.getMethod() != null) {
                            // Only nodes with a method are compared; a match becomes the new
                            // selectedPath and is shown on the event thread.
                            if (TextMatcher.matchesWord(callNode.getText(), OPEN_PAREN_CHARS, searchText, false)) {
                                selectedPath = new TreePath(callNode.getPath());
                                highlightMatch(controller, oldPath);
                                return true;
                            }
                        }
                    }
                }

                if (direction == SearchMode.QUICKSEARCH_PREVIOUS) {
                    node = node.getPreviousNode();
                }
                else {
                    node = node.getNextNode();
                }
            }

            // Reached when the tree is exhausted in the search direction or the search was
            // cancelled.
            return false;
        }

        private synchronized boolean waitForFetch(CallTreeController controller, CallNode callNode) {
            // The id is written under the view's lock, which dataAvailable also holds, so the
            // reply check sees the new request id.
            synchronized (AbstractCallTreeView.this) {
                quickSearchResult = controller.requestCallStack(callNode, 10, 0, false);
            }
            // A positive id means a request was queued; the thread then waits until onCallStack
            // notifies it. An interrupt also ends the wait and counts as fetched.
            if (quickSearchResult > 0) {
                try {
                    wait();
                }
                catch (InterruptedException e) {
                }
                return true;
            }
            else {
                return false;
            }
        }

        private void highlightMatch(final CallTreeController controller, final TreePath oldPath) {
            // Swing components are only touched on the event thread, so highlighting, repainting
            // the old row and scrolling are posted there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((CallTreeRenderer) controller.getTree().getCellRenderer())
                            .setSearchText(quickSearchState.getSearchText(), selectedPath);
                    if (oldPath != null) {
                        controller.getModel().nodeChanged((TreeNode) oldPath.getLastPathComponent());
                    }
                    scrollToSelection();
                }
            });
        }
    }
}
