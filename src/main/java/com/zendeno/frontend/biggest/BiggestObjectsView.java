/*
 * Shows the largest heap objects from a snapshot either as a tree table or as a tree map. Each
 * node's children are loaded only when a placeholder child shows they have not been fetched yet.
 * Expanding a node stores it in currentNode, clears pendingStats and asks BiggestObjectsController
 * to load children. populateNodes then turns the objects stored by setObjectSet, with the stats
 * stored by putStats, into child nodes plus a cutoff summary of the rest. The tree map expands
 * whole subtrees up to MAX_DEPTH behind a progress dialog before its model is installed, and a
 * selection saved by onRefresh is restored by matching heap items once the model is replaced.
 */
package com.zendeno.frontend.biggest;

import com.ui.widgets.NoTooltipPopupMenu;
import com.ui.widgets.ProgressDialog2;
import com.app.ui.swing.tree.MetricsTreeNode;
import com.app.ui.menu.MenuBuilder;
import com.A.A.B.quicksearch.QuickSearchTableCellRenderer;
import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.RangeResponse;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.FilterSet;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.common.ui.panel.TreePanelFactoryBase;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.tree.view.TreeViewTable;
import com.zendeno.frontend.tree.view.TreeController;
import com.zendeno.frontend.ui.view.treemap.TreeMapPanel;
import com.zendeno.frontend.tree.view.TreeMenuBuilder;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings.views.HeapWalkerBiggestObjectsConfig;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.references.BookmarkPair;
import com.zendeno.frontend.references.SnapshotSettingsProvider;
import com.zendeno.frontend.heapwalker.references.AbstractReferenceNode;
import com.zendeno.frontend.heapwalker.references.OutgoingReferenceNode;
import com.zendeno.frontend.heapwalker.references.PlaceholderNode;
import com.zendeno.frontend.heapwalker.references.ReferenceNode;
import com.zendeno.frontend.view.state.ViewState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class BiggestObjectsView extends TreeController<SessionWindow> implements SnapshotSettingsProvider {
    /**
     * Number of levels below the starting node that buildTreeMap expands; expandSubtree counts it
     * down by one per level and stops descending at zero.
     */
    public static final int MAX_DEPTH = 25;

    /**
     * Card key for the tree map panel; initTreeMap shows this card in tree map mode and the
     * "enabled" card otherwise.
     */
    private static final String TREE_MAP_KEY = "treeMap";

    private TreeViewTable tree;
    private TreePanelFactoryBase treeMapPanel;
    private JScrollPane scrollPane;
    private ObjectComparator objectComparator;
    private com.zendeno.frontend.allocations.view.BiggestObjectsView context;
    private BiggestObjectsController controller;
    /**
     * Node that populateNodes adds children to; expandNode sets it just before asking the
     * controller to load.
     */
    private DefaultMutableTreeNode currentNode;
    /**
     * Last object set passed to setObjectSet; populateNodes and getObjectIds both read it, so it
     * must be set before either runs.
     */
    private RangeResponse snapshotResult;
    /**
     * Stats from putStats keyed by heap item; populateNodes removes each entry it uses and
     * expandNode clears the map before each load, so stats never carry over to another node.
     */
    private Map<HeapItem, HoldingReference> pendingStats = new HashMap<HeapItem, HoldingReference>();
    /**
     * Stops expandSubtree when set; volatile because the expansion runnable handed to the progress
     * dialog may read it on a different thread from the one that writes it.
     */
    private volatile boolean cancelled;
    /**
     * Tree map selection captured by onRefresh and consumed once by restoreSelection.
     */
    private TreePath savedSelectionPath;

    public BiggestObjectsView(com.zendeno.frontend.allocations.view.BiggestObjectsView context) {
        super(context.getView().getHeapWalker().getParentTabs());
        this.context = context;

        setTitle("Heap walker - Biggest objects");
        initialize();
    }

    public com.zendeno.frontend.allocations.view.BiggestObjectsView getContext() {
        return context;
    }

    /**
     * Returns the class info of the selected ReferenceNode in whichever tree is visible; null when
     * nothing is selected or the selected node is of another kind.
     */
    public ClassInfo getSettings() {
        TreePath treePath = getTree().getSelectionPath();
        if (treePath != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            if (node instanceof ReferenceNode) {
                ReferenceNode referenceNode = (ReferenceNode) node;
                return referenceNode.getClassInfo();
            }
        }

        return null;
    }

    /**
     * Reapplies the scale filter and fires nodeChanged on every node so existing rows redraw with
     * the new settings before the controller refreshes.
     */
    public void onSnapshotReplaced(ChartEvent event) {
        super.onEvent(event);
        applyConfig();
        refreshNodes();
        controller.refresh();
    }

    public BiggestObjectsController getController() {
        return controller;
    }

    /**
     * Only the tree map gets a fresh model here; the tree table keeps its current model.
     */
    public void rebuildTree() {
        applyConfig();

        controller.resetSelected();
        treeMapPanel.getTree().setModel(new ObjectTreeModel(this, true));
        treeMapPanel.setRoot((MetricsTreeNode) treeMapPanel.getTree().getModel().getRoot());
        treeMapPanel.refresh();
    }

    private void applyConfig() {
        tree.applySummaryFilter(getBiggestObjectsConfig().getScale());
    }

    /**
     * Walks the tree table's model depth first so every node, leaves included, is repainted; the
     * tree structure itself is left unchanged.
     */
    public void refreshNodes() {
        ObjectTreeModel model = (ObjectTreeModel) tree.getModel();
        Enumeration enumeration = ((DefaultMutableTreeNode) model.getRoot()).depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            model.nodeChanged((DefaultMutableTreeNode) enumeration.nextElement());
        }
    }

    @Override
    protected void configureMenu(MenuBuilder menu) {
        menu.createItemLast(controller.getPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(controller.getRootPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menu.addItemLast(controller.createToggleMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        super.configureMenu(menu);
    }

    @Override
    protected boolean isTopRowEnabled() {
        return false;
    }

    @Override
    protected boolean isSecondaryMenuEnabled() {
        return false;
    }

    /**
     * The refresh action stays enabled even while the rest of the view is disabled, so a refresh
     * can still be started.
     */
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        getModel().getRefreshAction().setEnabled(true);
    }

    @Override
    public void initTreeMap() {
        super.initTreeMap();
        getContext().reset();
        setCurrentCard(getViewType() == ViewMode.TREE_MAP ? TREE_MAP_KEY : "enabled");
        revalidate();
    }

    @Override
    protected void buildComponents() {
        // Created before super.buildComponents so that controller is already set if an overridden
        // hook that uses it, such as createTreeCellRenderer, runs during the superclass build.
        this.controller = new BiggestObjectsController(this);
        super.buildComponents();

        // Each view gets its own model, flagged by the second argument as tree table (false) or
        // tree map (true).
        this.tree = new TreeViewTable(this, new ObjectTreeModel(this, false));
        this.treeMapPanel = new TreePanelFactory(this, new ObjectTreeModel(this, true));

        this.scrollPane = new JScrollPane(this.tree);
        objectComparator = new ObjectComparator();
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        JPanel treeMapPanelWithFooter = new JPanel(new BorderLayout());
        treeMapPanelWithFooter.setBackground(Color.WHITE);
        treeMapPanelWithFooter.add(treeMapPanel, BorderLayout.CENTER);
        treeMapPanelWithFooter.add(new PercentageFooter(treeMapPanel.getTreeMap()), BorderLayout.SOUTH);
        addCard(wrapWithLegend(treeMapPanelWithFooter), TREE_MAP_KEY);

        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    protected void afterBuild() {
        super.afterBuild();

        // Fills a ReferenceNode just before it opens, with a wait cursor and the id-exclusion
        // request; no veto is ever thrown, so the expansion always proceeds.
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                Object lastNode = event.getPath().getLastPathComponent();
                if (lastNode instanceof ReferenceNode) {
                    expandNode((ReferenceNode) lastNode, true, true);
                }
            }

            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            }
        });

        // Both trees feed the same selection handling, because getTree decides which one
        // updateSelection reads.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                updateSelection();
                treeMapPanel.updateDetails();
            }
        });

        treeMapPanel.getTree().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                updateSelection();
                treeMapPanel.updateDetails();
            }
        });

        // Handled on click, press and release because isPopupTrigger reports the trigger on press
        // on some platforms and on release on others.
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                handleMouse(e);
            }

            public void mousePressed(MouseEvent e) {
                handleMouse(e);
            }

            public void mouseReleased(MouseEvent e) {
                handleMouse(e);
            }
        });
    }

    /**
     * Returns whether the node still had a placeholder child, that is, whether its children had
     * not been loaded yet; a node without one is left untouched. async adds a second request that
     * excludes the ids already in snapshotResult. createTransaction shows a wait cursor, which the
     * finally block always hides.
     */
    private boolean expandNode(final ReferenceNode node, boolean async, boolean createTransaction) {
        boolean needExpansion = node.hasPlaceholderChild();

        if (needExpansion) {
            // The placeholder is removed before loading so populateNodes starts from an empty
            // child list.
            node.removeAllChildren();

            final HeapItem reference = node.getReference();
            // A node with a null reference ends up with no children at all, since they were
            // already removed above.
            if (reference != null) {
                try {
                    if (createTransaction)
                        showWaitCursor();

                    // currentNode and an emptied pendingStats must be in place before the
                    // controller calls, because populateNodes reads both afterwards.
                    currentNode = node;
                    pendingStats.clear();
                    controller.loadChildren(reference);
                    if (async) {
                        controller.loadChildrenExcluding(reference, getObjectIds());
                    }
                    populateNodes();
                } finally {
                    if (createTransaction)
                        hideWaitCursor();
                }
            }
        }
        return needExpansion;
    }

    /**
     * First tries without loading anything. If the path crosses an unloaded node, the search is
     * repeated inside a progress dialog where nodes get expanded, and the result is selected later
     * on the Swing event thread.
     */
    private void selectPath(TreePath savedSelection) {
        if (!isReady())
            return;

        TreePath treePath = findPath(savedSelection, true);
        if (treePath != null) {
            tree.setSelectionPath(treePath);
            tree.scrollPathToVisible(treePath);
        }
        else {

            final TreePath toBeSelected = savedSelection;
            Runnable runnable = new Runnable() {
                public void run() {
                    final TreePath pathToSelect = findPath(toBeSelected, false);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (pathToSelect != null) {
                                tree.setSelectionPath(pathToSelect);
                                tree.scrollPathToVisible(pathToSelect);
                            }
                        }
                    });
                }
            };
            ProgressDialog2 progressDialog = new ProgressDialog2(getHeap().getModel().getWindow(), "Please wait", false,
                                                                 "Calculating data for tree ...", null, true, null,
                                                                 runnable);
            progressDialog.setVisible(true);
            progressDialog.dispose();
        }
    }

    /**
     * Rebuilds a saved path against the current model by heap item rather than by node identity,
     * so a path captured from an older model still resolves. The stack is filled from the last
     * component down to index 1, so pops return the top-level child first: for a saved path [root,
     * A, B], A is matched under the root and then B under A. With resolveAsync it returns null at
     * the first matched node that still holds a placeholder; otherwise it expands that node and
     * continues.
     */
    private TreePath findPath(TreePath savedSelection, boolean resolveAsync) {
        Object[] pathComponents = savedSelection.getPath();
        Stack<MetricsTreeNode> remainingElements = new Stack<MetricsTreeNode>();
        for (int i = pathComponents.length - 1; i >= 1; i--) {
            remainingElements.add((MetricsTreeNode) pathComponents[i]);
        }

        MetricsTreeNode currentNode = (MetricsTreeNode) tree.getModel().getRoot();
        // If a matched node is not a ReferenceNode, the walk ends there and that node's path is
        // returned even when saved components remain.
        while (currentNode != null && currentNode instanceof ReferenceNode) {
            if (remainingElements.isEmpty())
                break;

            MetricsTreeNode child = remainingElements.pop();
            HeapItem reference = child instanceof ObjectNode ? ((ObjectNode) child).getReference() : null;

            currentNode = findChild((ReferenceNode) currentNode, reference);

            if (currentNode != null) {
                if (currentNode instanceof ReferenceNode && ((ReferenceNode) currentNode).hasPlaceholderChild()) {
                    if (resolveAsync) {
                        return null;
                    }

                    expandNode((ReferenceNode) currentNode, true, false);
                }
            }
        }

        // Null when a step found no match, or when nothing beyond the root was matched.
        if (currentNode == null || currentNode.getParent() == null)
            return null;

        TreePath treePath = new TreePath(currentNode.getPath());
        return treePath;
    }

    /**
     * A null item matches the first CutoffNode, which stands in for saved components that were not
     * ObjectNodes; otherwise the first ReferenceNode whose reference equals the item is returned.
     */
    private MetricsTreeNode findChild(ReferenceNode parentNode, HeapItem item) {
        int childCount = parentNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MetricsTreeNode n = (MetricsTreeNode) parentNode.getChildAt(i);
            if (item == null && n instanceof CutoffNode) {
                return n;
            }

            if (n instanceof ReferenceNode) {
                ReferenceNode n2 = (ReferenceNode) n;
                if (n2.getReference().equals(item))
                    return n2;
            }
        }
        return null;
    }

    /**
     * A dry run first checks whether any node within MAX_DEPTH levels still has a placeholder; if
     * none does, the model is installed directly. Otherwise the real expansion runs inside a
     * progress dialog and then installs the model on the event thread, and the dialog's cancel
     * state is copied into cancelled.
     */
    private void buildTreeMap(final ObjectNode node) {
        if (!isReady())
            return;

        // Reset so that a cancel from an earlier run does not stop this one.
        cancelled = false;
        
        final Runnable applyModel = new Runnable() {
            public void run() {
                treeMapPanel.getTree().setModel(node.getModel());
                treeMapPanel.setRoot(node);
                treeMapPanel.repaint();
            }
        };
        boolean needExpansion = expandSubtree(node, MAX_DEPTH, true);
        if (!needExpansion) {
            SwingUtilities.invokeLater(applyModel);
            return;
        }

        final Runnable refreshTreeMap = new Runnable() {
            public void run() {
                expandSubtree(node, MAX_DEPTH, false);
                SwingUtilities.invokeLater(applyModel);
            }
        };

        ProgressDialog2 progressDialog = new ProgressDialog2(getHeap().getModel().getWindow(), "Please wait", false,
                                                             "Calculating data for tree map ...", null, true, null,
                                                             refreshTreeMap);
        progressDialog.setVisible(true);
        progressDialog.dispose();

        if (progressDialog.isCancelled()) {
            cancelled = true;
        }

    }

    /**
     * Returns true if this node or any visited descendant had a placeholder. With dryRun it only
     * inspects children that already exist; otherwise it loads them first, so newly loaded
     * children are visited too. With MAX_DEPTH 25 the start node gets depth 25, and nodes 25
     * levels below are still expanded at depth 0, but their children are not visited. Children
     * that are not ObjectNodes, such as cutoff nodes, are skipped.
     */
    private boolean expandSubtree(final ObjectNode node, int depth, boolean dryRun) {
        if (cancelled) {
            return false;
        }

        // The real expansion uses no wait cursor and sends no exclusion request.
        boolean needsExpansion = dryRun ? node.hasPlaceholderChild() : expandNode(node, false, false);

        if (depth > 0 && node.getChildCount() > 0) {
            Enumeration enumeration = node.children();
            while (enumeration.hasMoreElements()) {
                // Checked between children as well, so a cancel takes effect before the current
                // level is finished.
                if (cancelled)
                    return false;

                Object child = enumeration.nextElement();
                if (child instanceof ObjectNode) {
                    needsExpansion |= expandSubtree((ObjectNode) child, depth - 1, dryRun);
                }
            }
        }

        return needsExpansion;
    }

    @Override
    public void onClose() {
        context.resetSelection(true);
    }

    /**
     * Selection restore and tree map building do nothing while the session is disconnected.
     */
    private boolean isReady() {
        return getHeap().getModel().getSessionController().isConnected();
    }

    private HeapWalkerView getHeap() {
        return getContext().getView().getHeapWalker();
    }

    /**
     * Collects the heap ids of the objects already in snapshotResult; expandNode sends them with
     * the exclusion request.
     */
    private Set<Long> getObjectIds() {
        List<HeapItem> objects = snapshotResult.getObjects();
        Set<Long> ids = new HashSet<Long>(objects.size());
        for (HeapItem item : objects) {
            ids.add(item.getHeapId());
        }

        return ids;
    }

    /**
     * On a popup trigger, a click on an unselected row selects only that row, while a click on an
     * already selected row keeps a multi-row selection. An empty tree (row -1), a point outside
     * the closest row's bounds or a click on the viewport clears the selection. The sort menu is
     * shown in every popup-trigger case.
     */
    private void handleMouse(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int x = e.getX();
            int y = e.getY();

            int row = tree.getClosestRowForLocation(x, y);

            if (row == -1 || (e.getSource() instanceof JViewport)) {
                tree.clearSelection();
            }
            else
            {
                final Rectangle rowBounds = tree.getRowBounds(row);
                if (rowBounds.contains(x, y)) {
                    if (!tree.isRowSelected(row))
                    {
                        tree.setSelectionRow(row);
                    }
                }
                else
                {
                    tree.clearSelection();
                }
            }
            getSortHelper().show(tree, x, y);
        }
    }

    /**
     * Turns the selected nodes of the visible tree into bookmark pairs for the controller.
     * AbstractReferenceNode entries give both the reference and the heap object, ObjectNode
     * entries give the reference with a null object, and other nodes such as cutoff rows are
     * dropped. Nothing is sent while disconnected, and no selection sends an empty list.
     */
    public void updateSelection() {
        if (!getModel().getSessionController().isConnected())
            return;

        final TreePath[] selectionPaths = getTree().getSelectionPaths();
        final List<BookmarkPair> bookmarkPairs = new ArrayList<BookmarkPair>();
        if (selectionPaths != null) {
            for (TreePath selectionPath : selectionPaths) {
                Object o = selectionPath.getLastPathComponent();
                if (o instanceof AbstractReferenceNode) {
                    AbstractReferenceNode refNode = (AbstractReferenceNode) o;
                    bookmarkPairs.add(new BookmarkPair(refNode.getReference(), refNode.getHeapObject()));
                }
                else if (o instanceof ObjectNode) {
                    bookmarkPairs.add(new BookmarkPair(((ObjectNode) o).getReference(), null));
                }
            }
        }

        controller.updateSelection(bookmarkPairs);
    }

    @Override
    public void expandNode(DefaultMutableTreeNode node, int timeFrom, int timeTo) {
        expandNodeTo(node, timeFrom, timeTo, tree);
    }

    @Override
    public GroupingMode getGroupingMode() {
        return GroupingMode.CLASS;
    }

    @Override
    protected String getTreeName() {
        return "retained size";
    }

    @Override
    protected FilterSet getViewFilters() {
        return null;
    }

    @Override
    protected boolean supportsEntireTree() {
        return false;
    }

    /**
     * Only the root's direct children are re-sorted; nodeStructureChanged on the root makes the
     * views reload everything below it.
     */
    @Override
    public void reorderRows() {
        ObjectTreeModel model = (ObjectTreeModel) tree.getModel();
        sortChildren(model);
        model.nodeStructureChanged((TreeNode) model.getRoot());
    }

    /**
     * Every direct child of the root must be an ObjectNode, since each one is cast. The children
     * are removed and re-added in comparator order, and deeper levels keep their order.
     */
    private void sortChildren(ObjectTreeModel model) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        ArrayList<ObjectNode> children = new ArrayList<ObjectNode>(root.getChildCount());
        for (int i = 0; i < root.getChildCount(); i++) {
            children.add((ObjectNode) root.getChildAt(i));
        }
        Collections.sort(children, objectComparator);
        root.removeAllChildren();
        for (ObjectNode objectNode : children) {
            root.add(objectNode);
        }
    }

    @Override
    public DefaultTableColumnModel createColumnModel(TreeViewTable table) {
        return buildColumnModel(table);
    }

    @Override
    public TreeCellRenderer createTreeCellRenderer() {
        return new ClassTreeView(context, controller);
    }

    @Override
    public CompositeTreeCellRenderer createTableRenderer(TreeTable2 treeTable, TreeCellRenderer treeRenderer) {
        return new ObjectNodeRenderer(treeTable, treeRenderer);
    }

    /**
     * The selection, settings and state methods go through this, so they act on whichever view is
     * shown.
     */
    @Override
    protected JTree getTree() {
        return getViewType() == ViewMode.TREE ? tree : treeMapPanel.getTree();
    }

    public TreePanelFactoryBase getTreeMapPanel() {
        return treeMapPanel;
    }

    public TreeMapPanel getColumnSet() {
        return treeMapPanel.getPanel();
    }

    @Override
    protected com.zendeno.frontend.views.common.view.ViewConfig getViewConfig() {
        return context.getSelector().getViewConfig();
    }

    @Override
    protected String getSecondColumnTitle() {
        return "Retained size";
    }

    @Override
    protected String getFirstColumnTitle() {
        return "Object";
    }

    /**
     * In tree mode the sorted model is installed in the tree table. In tree map mode it is not
     * installed directly; the map is rebuilt from the panel's current node, or the model root if
     * there is none, and only when that node has children. A selection saved by onRefresh is
     * restored afterwards.
     */
    public void updateModel(ObjectTreeModel model) {
        sortChildren(model);
        if (getViewType() == ViewMode.TREE)
            tree.setModel(model);
        else {
            ObjectNode currentNode1 = (ObjectNode) treeMapPanel.getCurrentNode();
            if (currentNode1 == null) {
                currentNode1 = (ObjectNode) model.getRoot();
            }
            if (currentNode1.getChildCount() > 0)
                buildTreeMap(currentNode1);
        }

        updateSelection();
        restoreSelection();
        // The panel was built before a session was shown (its card then reads "unavailable"):
        // with data to show, the card follows the session again.
        update();
    }


    @Override
    protected TreeMenuBuilder createSortHelper() {
        return new ObjectTablePanel(this);
    }

    @Override
    protected String getSortMenuTitle() {
        return "Biggest Objects";
    }

    @Override
    protected int getFirstColumnWidth() {
        return 250;
    }

    @Override
    protected int getSecondColumnWidth() {
        return 250;
    }

    @Override
    protected QuickSearchTableCellRenderer createHeaderRenderer() {
        return new ObjectLabelRenderer(this);
    }

    public HeapWalkerBiggestObjectsConfig getBiggestObjectsConfig() {
        return getModel().getSession().getHeapWalkerBiggestObjectsView();
    }

    public JPopupMenu createPopupMenu() {
        NoTooltipPopupMenu menu = new NoTooltipPopupMenu();
        controller.addMenuItems(menu);
        return menu;
    }

    public void setTreeOption(boolean treeMode) {
        controller.setTreeMode(treeMode);
    }

    /**
     * Column 0 sorts by label in ascending order and column 1 by retained size with the larger
     * first; any other column treats nodes as equal. The result is negated when the sort is
     * descending. Example on column 1 with sizes 20 and 10: compareDescending gives -1, so 20
     * comes first, and a descending sort flips the sign so 10 comes first.
     */
    protected class ObjectComparator implements Comparator<ObjectNode> {
        public int compare(ObjectNode o1, ObjectNode o2) {
            HeapItem reference1 = o1.getReference();
            HeapItem reference2 = o2.getReference();

            int result = 0;
            int sortColumn = getSortColumn();
            if (sortColumn == 0) {
                result = reference1.getLabel().compareTo(reference2.getLabel());
            }
            else if (sortColumn == 1) {
                result = compareDescending(reference1.getRetainedSize(), reference2.getRetainedSize());
            }

            return result * (isSortDescending() ? -1 : 1);
        }

        /**
         * Two comparators are equal only when they are the same instance.
         */
        @Override
        public boolean equals(Object obj) {
            return obj == this;
        }

        private int compareDescending(long a, long b) {
            if (a > b) {
                return -1;
            }
            if (a < b) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Stats must be stored before populateNodes runs for the node being loaded, because expandNode
     * clears the map at the start of each load.
     */
    public void putStats(HoldingReference stats, HeapItem reference) {
        pendingStats.put(reference, stats);
    }

    public void setObjectSet(RangeResponse objectSet) {
        snapshotResult = objectSet;
    }

    /**
     * Each object in snapshotResult becomes a child of currentNode: a sorted OutgoingReferenceNode
     * in tree mode, or an ObjectNode in tree map mode. Each child uses the stats stored for it, or
     * an UNKNOWN reference with zero when none were stored. When the count of further objects is
     * positive, a CutoffNode summarises them in {…:bold} markup, with the total retained size
     * taken from getEndTime and the largest single size from getStartTime. For example, a count of
     * 3 gives text starting "Another {3:bold} instances".
     */
    private void populateNodes() {
        DefaultMutableTreeNode node = currentNode;
        for (HeapItem reference : snapshotResult.getObjects()) {
            HoldingReference stats = pendingStats.remove(reference);
            if (stats == null) {
                stats = new HoldingReference(null, ReferenceKind.UNKNOWN, 0);
            }
            if (getViewType() == ViewMode.TREE) {
                insertObjectNode(stats, reference, node);
            }
            else {
                addObjectNode(reference, node);
            }
        }

        if (snapshotResult.getCount() > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Another {");
            buffer.append(snapshotResult.getCount());
            buffer.append(":bold} instances with a total retained size of {");
            ValueFormatter.format(buffer, snapshotResult.getEndTime(), ValueFormat.SIZE, SizeUnit.AUTOMATIC);
            buffer.append(":bold} and a maximum single retained size of {");
            ValueFormatter.format(buffer, snapshotResult.getStartTime(), ValueFormat.SIZE, SizeUnit.AUTOMATIC);
            buffer.append(":bold}");

            node.add(new CutoffNode(buffer.toString()));
        }
    }

    /**
     * Scans for the first child that compareTo orders after the new node and inserts before it, so
     * equal nodes keep their arrival order: with existing keys 1, 3, 3, 5 a new 3 goes to index 3.
     * Every existing child must be an AbstractReferenceNode; clearing a lone placeholder first
     * keeps a placeholder out of the scan.
     */
    private void insertObjectNode(HoldingReference stats, HeapItem reference, DefaultMutableTreeNode node) {

        AbstractReferenceNode n = new OutgoingReferenceNode(reference, stats, context);
        n.setVisited(true);

        clearPlaceholder(node);

        int insertionIndex = 0;
        int childCount = node.getChildCount();
        while (insertionIndex < childCount) {
            DefaultMutableTreeNode otherNode = (AbstractReferenceNode) node.getChildAt(insertionIndex);
            if (n.compareTo((AbstractReferenceNode) otherNode) < 0) {
                break;
            }

            insertionIndex++;
        }

        node.insert(n, insertionIndex);
    }

    /**
     * The parent must be an ObjectNode, and the new node shares its model.
     */
    private void addObjectNode(HeapItem reference, DefaultMutableTreeNode node) {
        clearPlaceholder(node);
        node.add(new ObjectNode(reference, ((ObjectNode) node).getModel()));
    }

    /**
     * Removes children only when the single child is a placeholder, so real children already added
     * are kept.
     */
    private void clearPlaceholder(DefaultMutableTreeNode node) {
        boolean hasPlaceholderChild = node.getChildCount() == 1 && node.getChildAt(0) instanceof PlaceholderNode;

        if (hasPlaceholderChild) {
            node.removeAllChildren();
        }
    }

    /**
     * Captures the visible tree's model and selection together with the tree map's zoom and
     * layout, whichever mode is active.
     */
    public void saveState(ViewState state) {
        JTree tree = getTree();

        state.setViewMode(getViewType());
        state.setZoomLevel(treeMapPanel.getZoomLevel());
        state.setLayoutMode(treeMapPanel.getLayoutMode());
        state.setView((ObjectTreeModel) tree.getModel());
        state.setSelectionPaths(tree.getSelectionPaths());
    }

    /**
     * The saved model is reinstalled only in tree mode; in tree map mode the panel state is
     * applied instead, and updateSelection runs again afterwards.
     */
    public void restoreState(final ViewState state) {
        getViewConfig().setViewMode(state.getViewMode());
        if (state.getViewMode() == ViewMode.TREE)
            updateModel(state.getView());

        state.applySelection(getTree(), new Runnable() {
            public void run() {
                updateSelection();
            }
        });

        if (state.getViewMode() == ViewMode.TREE_MAP) {
            state.applyTreeMap(treeMapPanel);
            updateSelection();
        }
    }

    @Override
    public void onRefresh() {
        // remember current selection (the tree map has none before it was shown)
        DefaultMutableTreeNode selected = treeMapPanel.getSelectedTreeNode();
        savedSelectionPath = selected == null ? null : new TreePath(selected.getPath());

        // switch to tree mode
        context.getSelector().setViewMode(ViewMode.TREE);
    }

    /**
     * The saved path is cleared in the finally block, so a restore is attempted only once even if
     * selectPath throws.
     */
    public void restoreSelection() {
        if (savedSelectionPath != null) {
            try {
                selectPath(savedSelectionPath);
            } finally {
                savedSelectionPath = null;
            }
        }
    }
}
