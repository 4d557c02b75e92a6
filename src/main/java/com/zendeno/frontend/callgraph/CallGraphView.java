/*
 * Shows a profiling snapshot's method-call data as an interactive graph that grows on demand. load
 * replaces the per-snapshot maps and marks the snapshot's call records as not drawn;
 * queueExpansion then collects method ids whose callers or callees should be shown, and
 * updateGraph turns them into nodes and edges, relabels, lays out and pads the world rectangle.
 * New neighbour nodes are created through getOrCreateNode, which skips methods below the threshold
 * share of the summed inherent time and parks those calls as pending expansions that
 * setThresholdPercent later reconsiders. Nodes and outgoing edges are coloured by relative time,
 * and the remove actions delete nodes while resetting their call records and the expansion handles
 * of their neighbours. The maps and the Boolean user object on each call record have to stay in
 * step, so load must run before any expansion.
 */
package com.zendeno.frontend.callgraph;

import com.zendeno.frontend.heapwalker.references4.ExpandCollapseRenderer;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.MenuToolbarAction;
import com.app.ui.swing.SubMenu;
import com.ui.widgets.ToolbarAction;
import com.app.ui.menu.MenuBuilder;
import com.welneria.obf.paths.ComponentLabeler;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.graph.view.ArrowStyle;
import com.welneria.obf.graph.view.Context;
import com.welneria.graph.view.EdgeModel;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.heapdump.CallSummary;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.ReferenceEntry;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.ThreadDumpReply;
import com.zendeno.frontend.views.analysis.callgraph.actions.ExpandAction;
import com.zendeno.frontend.views.analysis.callgraph.actions.FocusAction;
import com.zendeno.frontend.views.analysis.callgraph.actions.ReloadAction;
import com.zendeno.frontend.views.analysis.callgraph.actions.ThreadFilterAction;
import com.zendeno.frontend.graph.layout.actions.AbstractLayoutAction;
import com.zendeno.frontend.graph.layout.actions.BooleanFlagOptionAction;
import com.zendeno.frontend.graph.layout.actions.FitContentAction;
import com.zendeno.frontend.graph.layout.actions.GraphLayouts;
import com.zendeno.frontend.graph.layout.actions.GraphView;
import com.zendeno.frontend.graph.layout.actions.LayoutTypeAction;
import com.zendeno.frontend.graph.layout.actions.ZoomAction;
import com.zendeno.frontend.graph.layout.actions.ZoomTo100Action;
import com.zendeno.frontend.ui.MethodLabels;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.window.ui.threadselector.StatusColorModel;
import com.zendeno.frontend.window.ui.threadselector.ThreadCellRenderer;
import com.zendeno.frontend.choices.TimeUnit;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.analysis.ReferenceSelection;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class CallGraphView extends GraphView<SessionWindow>
                           implements LayoutTypeAction.LayoutChosenListener
{
    private static final ImageIcon sourceIcon = FrontendApplication.loadIcon("source_16.png");
    private static final ImageIcon bytecodeIcon = FrontendApplication.loadIcon("bytecode_16.png");

    /**
     * Holds the grouping, thread selection and thread status shown above the graph;
     * getAggregationLevel, getCountLabel and updateItems read their values from it.
     */
    private ReferenceSelection selectionPanel = new ReferenceSelection();
    private CallGraphView2 host;

    private ThreadDumpReply snapshot;

    /**
     * All four collections are replaced with empty ones in load. nodesById and callByNode are
     * filled together in getOrCreateNode and emptied together in removeNode, and updateNodeColors
     * scans the keys of nodesById to find the largest time among shown methods.
     */
    private HashMap<Long, Node2> nodesById; // method id -> graph node
    private HashMap<Node2, CallSummary> callByNode; // graph node -> method data
    /**
     * colorEdges and getTooltipText look up call records here, and removeNode uses the entry to
     * set the call's user object back to FALSE, so a later expansion can draw that call again.
     */
    private HashMap<Edge, ReferenceEntry> edgeInfo; // graph edge -> corresponding call record
    /**
     * PendingExpansion compares by call record only, so a call parked a second time does not add a
     * second entry.
     */
    private HashSet<PendingExpansion> pendingExpansions; // containing call info whose expansion has been delayed by the filter setting

    /**
     * Chooses whether node colours and their scale use each method's total time or its inherent
     * time.
     */
    private boolean useTotalTime = false;
    private boolean showAllNodes = false; // scale node colors by all methods, not only by those in the graph

    public static final Icon layoutIcon = FrontendApplication.loadIcon("layouter_16.png");

    private static final Color hotColor = new Color(219, 51, 36);
    /**
     * Eleven colours ordered from grey to hotColor; heatColor maps a time ratio of 0..1 to index
     * round(10 * ratio), so the hottest node gets index 10.
     */
    private static final Color[] heatPalette = new Color[]{
            new Color(0xe5, 0xe5, 0xe5),
            new Color(0xe0, 0xc9, 0xc0),
            new Color(0xe0, 0xb6, 0xa7),
            new Color(0xdf, 0xa6, 0x94),
            new Color(0xdf, 0x95, 0x81),
            new Color(0xde, 0x86, 0x71),
            new Color(0xde, 0x7a, 0x63),
            new Color(0xde, 0x68, 0x51),
            new Color(0xdd, 0x58, 0x41),
            new Color(0xdc, 0x47, 0x32),
            hotColor
    };
    /**
     * Outgoing edges use index 0 by default, index 1 for the middle band and index 2 for the
     * hottest calls, as chosen in colorEdges.
     */
    private static final Color[] edgeColors = new Color[]{
            Color.DARK_GRAY,
            new Color(162, 75, 81),
            hotColor
    };

    /**
     * Method ids queued by queueExpansion; processPending reads both sets and clears them, so each
     * id is handled once per update.
     */
    private Set<Long> expandCallers; // caller expansions in the buffer
    private Set<Long> expandCallees; // callee expansions in the buffer

    private FocusAction focusAction = new FocusAction(this);
    private ExpandAction expandAction = new ExpandAction(this);
    private ReloadAction reloadAction = new ReloadAction(this);
    private RemoveNodeAction removeNodeAction  = new RemoveNodeAction(this);
    private RemoveUnconnectedAction removeUnconnectedAction = new RemoveUnconnectedAction(this);
    private RemoveOthersAction removeOthersAction = new RemoveOthersAction(this);
    private Action showSourceAction = new ShowSourceAction();
    private Action showBytecodeAction = new ShowBytecodeAction();
    /**
     * The factors 4/3 and 3/4 are reciprocals, so one zoom in followed by one zoom out returns to
     * the previous scale.
     */
    private ZoomAction zoomInAction = new ZoomAction(this, 4.0/3);
    private ZoomAction zoomOutAction = new ZoomAction(this, 3.0/4);
    private FitContentAction zoomFitAction = new FitContentAction(this);
    private ZoomTo100Action zoomActualAction = new ZoomTo100Action(this);
    private ThreadFilterAction visibilityAction;
    private LayoutTypeAction hierarchicalLayoutAction = new LayoutTypeAction(this, 1);
    private LayoutTypeAction radialLayoutAction = new LayoutTypeAction(this, 4);
    private LayoutTypeAction circularLayoutAction = new LayoutTypeAction(this, 2);
    private LayoutTypeAction orthogonalLayoutAction = new LayoutTypeAction(this, 3);
    private ButtonGroup layoutGroup;
    private MenuToolbarAction layoutMenuButton;

    /**
     * Sum of the inherent times of all snapshot methods, computed in load and raised to at least
     * 1; thresholds compare a method's total time against a percentage of this sum.
     */
    private long totalInherent;
    /**
     * Percentage of totalInherent that a new neighbour's total time must reach before it becomes a
     * node; with the default 0, no method with a non-negative total time is skipped.
     */
    private float thresholdPercent;
    private CallGraphMenu layouter;
    private boolean showAverage;

    /**
     * Sets up the view in the order the later steps need: the node renderer is replaced before the
     * default node size is read, and buildMenus runs before createToolBar because it creates
     * layoutMenuButton, which the toolbar uses.
     */
    public CallGraphView(CallGraphView2 host)
    {
        super(host, 1);
        this.host = host;
        visibilityAction = new ThreadFilterAction(host);
        layouter = new CallGraphMenu(this);
        setMenu(layouter);
        setExpandOnClick(true);

        add(selectionPanel, BorderLayout.NORTH);

        Graph graph = graphComponent.getGraph();
        // Nodes draw the handles that expand their callers (left) and callees (right).
        graph.setDefaultNodeRealizer(new ExpandCollapseRenderer(graph.getDefaultNodeRealizer()));

        // make nodes taller
        Figure nodeRealizer = graph.getDefaultNodeRealizer();
        // The taller node leaves room for the two-line label from buildLabel, with the method name
        // on the first line and the times on the second; for example, a default height of 30
        // becomes 45.
        nodeRealizer.setHeight(nodeRealizer.getHeight()*1.5);

        graph.getDefaultEdgeRealizer().setArrow(ArrowStyle.STANDARD);

        // Binding the Delete key to removeNodeAction through the canvas input and action maps
        // sends the key press through the same action as the context-menu item.
        graphComponent.getCanvasComponent().getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "remove");
        graphComponent.getCanvasComponent().getActionMap().put("remove", removeNodeAction);

        buildMenus();
        add(createToolBar(), BorderLayout.WEST);
    }

    /**
     * Builds the context menu in separated groups, then a layout radio group shown both in a
     * toolbar popup and in a "Layout" submenu, and finally selects the hierarchical layout as the
     * initial choice.
     */
    private void buildMenus()
    {
        MenuBuilder menuBuilder = getMenuBuilder();
        menuBuilder.createItemLast(expandAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(focusAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(removeNodeAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(removeUnconnectedAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(removeOthersAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(showSourceAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(showBytecodeAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        JMenuItem visibilityMenuItem = new JCheckBoxMenuItem(visibilityAction);
        // Sharing the action's model keeps the check box in step with the thread filter state,
        // wherever that state is changed.
        visibilityMenuItem.setModel(visibilityAction.getModel());
        menuBuilder.addItemLast(visibilityMenuItem, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        JMenu zoomMenu = new SubMenu("Zoom");
        zoomMenu.setIcon(FrontendApplication.menuIcon);
        zoomMenu.add(zoomInAction);
        zoomMenu.add(zoomOutAction);
        zoomMenu.add(zoomActualAction);
        zoomMenu.add(zoomFitAction);
        menuBuilder.addItemLast(zoomMenu, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(getExporter(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        // Only the popup's radio items belong to layoutGroup; selectLayout searches these items by
        // their action.
        layoutGroup = new ButtonGroup();
        JMenu layoutMenu = new JMenu();
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(hierarchicalLayoutAction)));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(radialLayoutAction)));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(circularLayoutAction)));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(orthogonalLayoutAction)));

        JMenu layoutAsMenu = new SubMenu("Layout");
        layoutAsMenu.setIcon(layoutIcon);

        // Each copy placed in the submenu gets the master item's button model, so selecting either
        // item updates both, and the group's one-at-a-time rule carries over to the copies through
        // the shared model.
        Enumeration elements = layoutGroup.getElements();
        while (elements.hasMoreElements())
        {
            JRadioButtonMenuItem masterObject = (JRadioButtonMenuItem) elements.nextElement();
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(masterObject.getAction());
            menuItem.setModel(masterObject.getModel());
            layoutAsMenu.add(menuItem);
        }

        menuBuilder.addItemLast(layoutAsMenu, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        layoutMenuButton = new MenuToolbarAction(layoutMenu, 0);
        layoutMenuButton.setEnabled(true);

        // Marks the hierarchical item as selected; this only sets the radio state and does not run
        // a layout.
        selectLayout(hierarchicalLayoutAction);
    }

    /**
     * Finds the radio item whose action is the same object as the given action and selects its
     * model; if no item matches, the selection stays as it was.
     */
    private void selectLayout(LayoutTypeAction action)
    {
        Enumeration elements = layoutGroup.getElements();
        while (elements.hasMoreElements())
        {
            JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem) elements.nextElement();
            if (action == menuItem.getAction())
            {
                layoutGroup.setSelected(menuItem.getModel(), true);
                break;
            }
        }
    }

    /**
     * Updates the CallGraphMenu choice and the radio items, forces a synchronous repaint of the
     * whole graph component, and only then applies the chosen layout style.
     */
    public void onLayoutChosen(LayoutTypeAction action)
    {
        layouter.selectLayout(action);
        selectLayout(action);

        JComponent component = graphComponent;
        component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
        setLayoutStyle(action.getLayoutType());
    }

    public ThreadFilterAction getVisibilityAction()
    {
        return visibilityAction;
    }

    /**
     * Stacks the action buttons vertically, separated by 6-pixel struts; the glue at the end
     * pushes every button to the top of the box.
     */
    private JComponent createToolBar()
    {
        Box box = Box.createVerticalBox();
        box.add(ButtonUtils.whitenButton(expandAction.createButton(false)));
        box.add(ButtonUtils.whitenButton(focusAction.createButton(false)));
        box.add(ButtonUtils.whitenButton(removeNodeAction.createButton(false)));
        box.add(ButtonUtils.whitenButton(removeUnconnectedAction.createButton(false)));
        box.add(createSeparator());
        box.add(ButtonUtils.whitenButton(zoomInAction.createButton(false)));
        box.add(ButtonUtils.whitenButton(zoomOutAction.createButton(false)));
        box.add(ButtonUtils.whitenButton(zoomActualAction.createButton(false)));
        box.add(ButtonUtils.whitenButton(zoomFitAction.createButton(false)));
        box.add(createSeparator());
        JButton button = layoutMenuButton.createButton(false);
        button.setIcon(layoutIcon);
        button.setToolTipText("Select a layout for the reference graph");
        box.add(ButtonUtils.whitenButton(button));
        box.add(Box.createVerticalGlue());
        return box;
    }

    private Component createSeparator()
    {
        return Box.createVerticalStrut(6);
    }

    public CallGraphView2 getHost()
    {
        return host;
    }

    /**
     * Adds three status items after those from the superclass: the thread selection with its icon,
     * the thread status coloured by a StatusColorModel, and the grouping level.
     */
    @Override
    public void updateItems(List<ToolItem> list)
    {
        super.updateItems(list);

        StatusColorModel colorModel = new StatusColorModel(null, Color.black);

        ThreadStatus2 status = selectionPanel.getStatus();
        Object selection = selectionPanel.getSelection();
        GroupingMode grouping = selectionPanel.getGrouping();

        colorModel.setThreadStatus(status);
        list.add(new ToolItem("Thread selection", ThreadCellRenderer.getLabel(selection), ThreadCellRenderer.getIcon(selection)));
        list.add(new ToolItem("Thread status", status.getLabel(), colorModel));
        list.add(new ToolItem("Aggregation level", grouping.getLabel(), null));
    }

    /**
     * Empties the graph and scrolls the view back to the origin.
     */
    public void resetGraph()
    {
        clearGraph();
        graphComponent.getGraph().clear();
        graphComponent.setViewPoint(0, 0);
    }

    public ReferenceSelection getSelectionPanel()
    {
        return selectionPanel;
    }

    public boolean getUseTotalTime()
    {
        return useTotalTime;
    }

    public void setUseTotalTime(boolean useTotalTime)
    {
        this.useTotalTime = useTotalTime;
    }

    public boolean getShowAllNodes()
    {
        return showAllNodes;
    }

    public void setShowAllNodes(boolean showAllNodes)
    {
        this.showAllNodes = showAllNodes;
    }

    /**
     * Prepares the view for a new snapshot: all bookkeeping is replaced, the selection panel is
     * set, and the graph is cleared before any expansion is queued.
     */
    public void load(ThreadDumpReply snapshot, GroupingMode grouping, Object selection, ThreadStatus2 status)
    {
        this.snapshot = snapshot;

        expandCallers = new HashSet<Long>();
        expandCallees = new HashSet<Long>();

        nodesById = new HashMap<Long, Node2>();
        callByNode = new HashMap<Node2, CallSummary>();
        edgeInfo = new HashMap<Edge, ReferenceEntry>();
        pendingExpansions = new HashSet<PendingExpansion>();

        selectionPanel.setState(grouping, selection, status);

        clearGraph();
        graphComponent.getGraph().clear();

        // processPending draws only those calls whose user object equals FALSE, and it calls
        // equals on that object, so each call record needs this marker before it can be expanded.
        for (ReferenceEntry call : snapshot.getCalls())
            call.setUserObject(Boolean.FALSE);

        totalInherent = 0;
        // For example, inherent times of 30, 50 and 20 give totalInherent = 100; a sum of 0
        // becomes 1.
        for (CallSummary method : snapshot.getMethodsById().values())
            totalInherent += method.getInherited();
        if (totalInherent == 0)
            totalInherent = 1;
    }

    /**
     * Queues both callers and callees of every given id and then focuses the node of the first id
     * in iteration order; an empty collection only triggers a graph update.
     */
    public void expandSelection(Collection<Long> methodIds)
    {
        queueExpansion(methodIds, true, true);
        Iterator<Long> it = methodIds.iterator();
        if (it.hasNext()) {
            Long methodId = it.next();
            focusMethod(methodId);
        }
    }

    /**
     * The ids go into sets, so duplicates collapse, and updateGraph processes them at once instead
     * of waiting for a later refresh.
     */
    public void queueExpansion(Collection<Long> methodIds, boolean callers, boolean callees)
    {
        if (callers)
            expandCallers.addAll(methodIds);
        if (callees)
            expandCallees.addAll(methodIds);
        updateGraph();
    }

    /**
     * Rebuilds the graph and fits its content into the view.
     */
    public void refreshView()
    {
        updateGraph();
        // Fitting runs later through FrontendApplication.runLater, after updateGraph has set the
        // padded world rectangle.
        FrontendApplication.runLater(new Runnable(){
            public void run()
            {
                graphComponent.fitContent();
            }
        });
    }

    /**
     * Adds the queued nodes and edges, rewrites every label, runs a layout only when the node
     * count grew, and then recomputes the world rectangle from the graph and pads it.
     */
    private void updateGraph()
    {
        int nodeCount = graphComponent.getGraph().nodeCount();
        processPending();
        refreshLabels();
        // New nodes start at (0, 0): the graph is laid out again with the chosen layout whenever
        // nodes were added.
        if (graphComponent.getGraph().nodeCount() > nodeCount)
            GraphLayouts.apply(graphComponent.getGraph(), getLayoutStyleType());
        graphComponent.setWorldRect(0, 0, 0, 0);
        graphComponent.updateWorldRect();

        Rectangle bounds = graphComponent.getWorldRect();
        // Pads by 50 on every side; for example, bounds (10, 20, 300, 200) become (-40, -30, 400,
        // 300).
        graphComponent.setWorldRect((int)bounds.getX()-50, (int)bounds.getY()-50, (int)bounds.getWidth()+100, (int)bounds.getHeight()+100);
    }

    /**
     * For each queued id, the focus node is fetched or created without the threshold check, and
     * its caller or callee handle is marked expanded. Each matching call that is not yet drawn,
     * with a non-zero caller id, then gets an edge to an existing or new neighbour node. If
     * getOrCreateNode refuses a new neighbour because of the threshold, the call is parked in
     * pendingExpansions instead. An existing neighbour is always reused, whatever its time.
     */
    private void processPending()
    {
        Graph g = graphComponent.getGraph();
        for (Long focusId : expandCallers)
        {
            Node2 n = getOrCreateNode(g, focusId, false);

            CallSummary focusMethod = snapshot.getMethodsById().get(focusId);
            getNodeCell(g, n).setLeftExpanded(true);

            for (ReferenceEntry call : focusMethod.getCalls())
                if (call.getFromId() != 0 && call.getUserObject().equals(Boolean.FALSE) && call.getToId().equals(focusId))
                {
                    Node2 callerNode = getOrCreateNode(g, call.getFromId(), true);
                    if (callerNode != null)
                    {
                        call.setUserObject(Boolean.TRUE);
                        Edge edge = g.createEdge(callerNode, n);
                        edgeInfo.put(edge, call);
                    } else
                    {
                        pendingExpansions.add(new PendingExpansion(call,
                                snapshot.getMethodsById().get(call.getFromId()), n, false));
                    }
                }
        }
        // Clearing the set stops the next update from handling the same ids again.
        expandCallers.clear();

        for (Long focusId : expandCallees)
        {
            Node2 n = getOrCreateNode(g, focusId, false);

            CallSummary focusMethod = snapshot.getMethodsById().get(focusId);
            getNodeCell(g, n).setRightExpanded(true);

            for (ReferenceEntry call : focusMethod.getCalls())
                if (call.getFromId() != 0 && call.getUserObject().equals(Boolean.FALSE) && call.getFromId().equals(focusId))
                {
                    Node2 calleeNode = getOrCreateNode(g, call.getToId(), true);
                    if (calleeNode != null)
                    {
                        call.setUserObject(Boolean.TRUE);
                        Edge edge = g.createEdge(n, calleeNode);
                        edgeInfo.put(edge, call);
                    } else
                    {
                        pendingExpansions.add(new PendingExpansion(call,
                                snapshot.getMethodsById().get(call.getToId()), n, true));
                    }
                }
        }
        expandCallees.clear();

        // Colouring runs after every edge has been added, because colorEdges compares all outgoing
        // edges of a node.
        updateNodeColors(g);
    }

    private ExpandCollapseRenderer getNodeCell(Graph g, Node2 n)
    {
        return (ExpandCollapseRenderer) g.nodeRealizerOf(n);
    }

    /**
     * Scales colours by the largest time, taken over all snapshot methods when showAllNodes is set
     * and over the shown methods otherwise. maxTime starts at 1, so the ratio never divides by
     * zero. For example, with times 200 and 50 and a maximum of 200, the ratios are 1.0 and 0.25,
     * which give palette index 10 and index round(2.5) = 3.
     */
    private void updateNodeColors(Graph g)
    {
        long maxTime = 1;
        if (showAllNodes) {
            for (CallSummary methodData : snapshot.getMethodsById().values()) {
                long time = useTotalTime ? methodData.getTotal() : methodData.getInherited();
                if (time > maxTime) {
                    maxTime = time;
                }
            }
        }
        else {
            for (Long id : nodesById.keySet()) {
                CallSummary methodData = snapshot.getMethodsById().get(id);
                long time = useTotalTime ? methodData.getTotal() : methodData.getInherited();
                if (time > maxTime) {
                    maxTime = time;
                }
            }
        }

        for (Map.Entry<Long, Node2> entry : nodesById.entrySet())
        {
            Node2 n = entry.getValue();
            CallSummary methodData = snapshot.getMethodsById().get(entry.getKey());
            long time = useTotalTime ? methodData.getTotal() : methodData.getInherited();
            g.nodeRealizerOf(n).setBackgroundColor(heatColor((double) time / maxTime));
            colorEdges(g, n);
        }

    }

    /**
     * A first pass counts the node's outgoing edges and keeps the largest call size in totalSize.
     * A second pass colours each edge against that maximum, using three bands when there are more
     * than two edges, two bands for exactly two edges, and the default colour for a single edge.
     */
    private void colorEdges(Graph g, Node2 n)
    {
        // emphasize only the hottest outgoing edges, relative to the other outgoing edges
        long totalSize = 0;
        long edgeCount = 0;
        for (EdgeCursor it = n.edges(); it.valid(); it.next()) {
            Edge e = it.current();
            if (e.getSource() == n) {
                ++edgeCount;
                ReferenceEntry call = edgeInfo.get(e);
                if (totalSize < call.getSize()) {
                    totalSize = call.getSize();
                }
            }
        }

        for (EdgeCursor it = n.edges(); it.valid(); it.next()) {
            Edge e = it.current();
            if (e.getSource() == n) {
                EdgeModel edgeModel = g.edgeRealizerOf(e);
                ReferenceEntry call = edgeInfo.get(e);
                Color color = edgeColors[0];
                // Example with three edges of sizes 90, 50 and 20: the cut-offs are (long) 59.4 =
                // 59 and (long) 29.7 = 29, so 90 gets the hot colour, 50 the middle colour and 20
                // stays dark grey. With two edges of sizes 100 and 40, the cut-off is 50, so only
                // 100 gets the middle colour.
                if (edgeCount > 2) {
                    if (call.getSize() > (long) (0.66 * totalSize))
                        color = edgeColors[2];
                    else if (call.getSize() > (long) (0.33 * totalSize))
                        color = edgeColors[1];
                } else if (edgeCount > 1) {
                    if (call.getSize() > (long) (0.5 * totalSize))
                        color = edgeColors[1];
                }
                edgeModel.setColor(color);
            }
        }

    }

    /**
     * A ratio of 1.0 gives index 10; any ratio that rounds outside 0..10, such as 1.05 (index 11)
     * or -0.3 (index -3), falls back to the first, grey colour.
     */
    private Color heatColor(double ratio)
    {
        int idx = (int)Math.round(10.0 * ratio);
        if (idx >= heatPalette.length || idx < 0)
            idx = 0;
        return heatPalette[idx];
    }

    /**
     * Walks every snapshot method and skips those without a node or renderer, so only shown nodes
     * get new text and styling; setShowAverage uses this so the bracketed averages appear or
     * disappear.
     */
    private void refreshLabels()
    {
        Graph g = graphComponent.getGraph();

        for (Map.Entry<Long, CallSummary> entry : snapshot.getMethodsById().entrySet())
        {
            Node2 n = nodesById.get(entry.getKey());
            if (n == null)
                continue;

            Figure nodeRealizer = g.nodeRealizerOf(n);
            if (nodeRealizer == null)
                continue;

            String text = buildLabel(entry.getValue());
            nodeRealizer.setText(text);
            styleNode(nodeRealizer);
        }
    }

    /**
     * @param id method id
     * @param checkThreshold true=return null for a new method whose total time is below thresholdPercent of totalInherent
     */
    private Node2 getOrCreateNode(Graph g, Long id, boolean checkThreshold)
    {
        Node2 n = nodesById.get(id);
        CallSummary methodData = snapshot.getMethodsById().get(id);

        if (n == null)
        {
            // Example: with thresholdPercent 5 and totalInherent 1000, a method with total 40
            // gives 4000 < 5000 and is refused, while total 50 gives 5000 and is created.
            if (checkThreshold && (methodData.getTotal()*100 < thresholdPercent * totalInherent))
                return null;
            // New nodes start at (0, 0); updateGraph sees the higher node count and lays the graph
            // out again.
            n = g.createNodeWithLabel(0, 0, buildLabel(methodData));
            styleNode(g.nodeRealizerOf(n));
            nodesById.put(id, n);
            callByNode.put(n, methodData);
        }

        return n;
    }

    /**
     * Builds "name\nTotal: t, Inherent: i" plus ", Calls: n" or ", Events: n" when the count is
     * positive. It first changes the method data itself: a negative inherent time becomes 0 and
     * the total is raised to at least the inherent time, so later colouring and threshold checks
     * see the adjusted values. For example, inherent -5 with total -10 becomes inherent 0 and
     * total 0.
     */
    private String buildLabel(CallSummary methodData)
    {
        StringBuffer label = new StringBuffer();

        appendMethodName(label, methodData.getMethodId());
        if (methodData.getInherited() < 0)
        {
            methodData.setInherited(0L);
        }
        if (methodData.getTotal() < methodData.getInherited())
        {
            methodData.setTotal(methodData.getInherited());
        }
        int callCount = methodData.getCallCount();
        label.append("\nTotal: ");
        appendTime(label, methodData.getTotal(), callCount);
        label.append(", Inherent: ");
        appendTime(label, methodData.getInherited(), callCount);
        if (callCount > 0)
        {
            label.append(", " + getCountLabel() + ": ");
            label.append(callCount);
        }

        return label.toString();
    }

    /**
     * With showAverage set and a positive count, the per-call average follows in brackets; it uses
     * integer division, so 1000 over 3 calls is formatted as 333. The count check also prevents
     * division by zero.
     */
    private void appendTime(StringBuffer sb, long value, int count)
    {
        sb.append(formatTime(value));
        if (showAverage && count > 0)
        {
            sb.append(" [");
            sb.append(formatTime(value / count));
            sb.append("]");
        }
    }

    /**
     * Writes "Filtered Calls" when the model has no method for the id, the bare method name when
     * the method has no owning class, and otherwise the full label for the current grouping level.
     */
    private void appendMethodName(StringBuffer label, Long id)
    {
        MethodInfo2 method = getCallTreeModel().findMethod(id);
        if (method == null)
            label.append("Filtered Calls");
        else {
            ClassInfo cl = method.getOwningClass();
            if (cl == null)
                label.append(method.getMethodName());
            else
                MethodLabels.appendMethodLabel(label, cl, method, 0, getAggregationLevel(), true, false, getCallTreeModel());
        }
    }

    /**
     * The node is null when the id never became a node, for example because the threshold refused
     * it.
     */
    private void focusMethod(Long id)
    {
        Node2 n = nodesById.get(id);
        focusNode(n);
    }

    /**
     * Dispatches on the action's class. For an expand action, its two flags choose callers and
     * callees for the selected method nodes, and nodes without method data are skipped. Every
     * branch, and an unmatched action, ends with refreshView, which relabels, lays out if needed
     * and fits the view.
     */
    @Override
    protected void applyLayoutAction(Node2 clickNode, Collection<Node2> selection, Action action)
    {
        if (action instanceof BooleanFlagOptionAction)
        {
            BooleanFlagOptionAction expandAll = (BooleanFlagOptionAction) action;

            List<Long> ids = new ArrayList<Long>();
            for (Node2 _node : selection)
            {
                Node2 node = _node;
                CallSummary call = callByNode.get(node);
                if (call != null)
                    ids.add(call.getMethodId());
            }

            queueExpansion(ids, expandAll.getFirst(), expandAll.getSecond());
        } else if (action instanceof RemoveNodeAction)
        {
            for (Node2 _node : selection)
            {
                Node2 node = _node;
                removeNode(node);
            }
        } else if (action instanceof RemoveUnconnectedAction)
        {
            removeUnconnected(selection);
        } else if (action instanceof RemoveOthersAction)
        {
            removeOthers(selection);
        }

        refreshView();
    }

    /**
     * Returns early when the node has no method data, so a second removal of the same node does
     * nothing. For each attached edge, the handle on the far node that had produced this edge is
     * reset: the target's caller side for an outgoing edge and the source's callee side for an
     * incoming edge. The edge's call record is set back to FALSE, so a later expansion draws it
     * again.
     */
    private void removeNode(Node2 node)
    {
        CallSummary call = callByNode.remove(node);
        if (call == null)
            return;// method node has likely been removed already

        Graph g = graphComponent.getGraph();
        EdgeCursor eit;
        for (eit = node.edges(); eit.valid(); eit.next())
        {
            Edge continualEdge = eit.current();
            if (continualEdge.getSource() == node)
                getNodeCell(g, continualEdge.getTarget()).setLeftExpanded(false);
            else
                getNodeCell(g, continualEdge.getSource()).setRightExpanded(false);
            g.removeEdge(continualEdge);
            ReferenceEntry connCall = edgeInfo.remove(continualEdge);
            connCall.setUserObject(Boolean.FALSE);
        }
        g.deleteNode(node);

        Long methodId = call.getMethodId();
        nodesById.remove(methodId);
    }

    /**
     * The same flag enables or disables all eight selection-dependent actions together.
     */
    @Override
    protected void updateButtons(boolean okSelection)
    {
        focusAction.setEnabled(okSelection);
        expandAction.setEnabled(okSelection);
        reloadAction.setEnabled(okSelection);
        showSourceAction.setEnabled(okSelection);
        showBytecodeAction.setEnabled(okSelection);
        removeNodeAction.setEnabled(okSelection);
        removeUnconnectedAction.setEnabled(okSelection);
        removeOthersAction.setEnabled(okSelection);
    }

    /**
     * For each selected node, ComponentLabeler fills a flag array indexed by node index, and the
     * flags from all selected nodes are OR-ed together. Every node left unflagged is removed.
     */
    private void removeUnconnected(Collection<Node2> selection)
    {
        Graph g = graphComponent.getGraph();
        boolean[] selected = new boolean[g.getNodeCount()];
        for (Node2 preludeNode : selection)
        {
            boolean[] deselected = new boolean[g.getNodeCount()];
            ComponentLabeler.label(g, preludeNode, false, deselected);
            for (int i = 0; i < deselected.length; ++i)
                selected[i] = selected[i] || deselected[i];
        }

        // Nodes are collected before any removal, so the flag array is read against the graph as
        // it was when it was labelled.
        ArrayList<Node2> mainRemove = new ArrayList<Node2>();
        for (NodeIterator nit = g.nodes(); nit.valid(); nit.next())
        {
            Node2 mainNode = nit.current();
            if (!selected[mainNode.getIndex()])
                mainRemove.add(mainNode);
        }
        for (Node2 _unconn : mainRemove)
        {
            Node2 unconn = _unconn;
            removeNode(unconn);
        }
    }

    /**
     * Removes every node that is not in the given selection, using the collection's contains
     * check.
     */
    private void removeOthers(Collection<Node2> selection)
    {
        NodeIterator cursor;
        Graph g = graphComponent.getGraph();
        for (cursor = g.nodes(); cursor.valid(); cursor.next())
        {
            Node2 node = cursor.current();
            if (!selection.contains(node))
                removeNode(node);
        }
    }

    public CallGraphView.RemoveUnconnectedAction getRemoveUnconnectedAction()
    {
        return removeUnconnectedAction;
    }

    public CallGraphView.RemoveOthersAction getRemoveOthersAction()
    {
        return removeOthersAction;
    }

    public ZoomAction getZoomInAction()
    {
        return zoomInAction;
    }

    public ZoomAction getZoomOutAction()
    {
        return zoomOutAction;
    }

    public FitContentAction getZoomFitAction()
    {
        return zoomFitAction;
    }

    public ZoomTo100Action getZoomActualAction()
    {
        return zoomActualAction;
    }

    public FocusAction getFocusAction()
    {
        return focusAction;
    }

    public ExpandAction getExpandAction()
    {
        return expandAction;
    }

    public RemoveNodeAction getRemoveNodeAction()
    {
        return removeNodeAction;
    }

    /**
     * Formats a time value with the time format and an automatically chosen unit; both labels and
     * tooltips use it.
     */
    private static String formatTime(long time)
    {
        StringBuffer sb = new StringBuffer();
        ValueFormatter.format(sb, time, ValueFormat.TIME, TimeUnit.AUTOMATIC);
        return sb.toString();
    }

    /**
     * Double-clicking empty space runs the reload action with a synthetic event whose source is
     * this view.
     */
    @Override
    protected void onBackgroundDoubleClick()
    {
        reloadAction.actionPerformed(new ActionEvent(this, 0, null));
    }

    @Override
    protected String getGraphName()
    {
        return "Call graph";
    }

    /**
     * An edge with a call record shows its time and count. When the session is connected and the
     * grouping is by method, a node that maps to a known method shows its signature instead, which
     * replaces any edge text.
     */
    @Override
    protected String getTooltipText(Context context)
    {
        String tooltip = null;

        Edge edge = context.getEdge();
        ReferenceEntry callInfo = edgeInfo.get(edge);

        if (callInfo != null)
        {
            tooltip = "Time: " + formatTime(callInfo.getSize()) + ", " + getCountLabel() + ": " + callInfo.getCount();
        }

        if (host.getModel().getSessionController().isConnected() && getAggregationLevel() == GroupingMode.METHOD)
        {
            Node2 node = context.getNode();
            CallSummary call = callByNode.get(node);
            if (call != null)
            {
                MethodInfo2 method = getCallTreeModel().findMethod(call.getMethodId());
                if (method != null)
                {
                    tooltip = buildTooltipHtml(method);
                }
            }
        }

        return tooltip;
    }

    public GroupingMode getAggregationLevel()
    {
        return selectionPanel.getGrouping();
    }

    /**
     * When the verbose signature has a comma, each parameter goes on its own indented line and
     * every parameter except the last gets a trailing comma; for example, "int, String" becomes
     * "name(<br>&nbsp;x4int,<br>&nbsp;x4String)". A signature without a comma is appended as it
     * is.
     */
    private String buildTooltipHtml(MethodInfo2 method)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>").append(escapeHtml(method.getMethodName())).append("(");
        String verboseSig = SignatureParser.getVerbose(method.getMethodSignature());
        if (verboseSig.indexOf(',') > -1)
        {
            StringTokenizer tokenizer = new StringTokenizer(verboseSig, ",");
            while (tokenizer.hasMoreTokens())
            {
                buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;").append(tokenizer.nextToken().trim());
                if (tokenizer.hasMoreTokens())
                    buffer.append(",");
            }
        } else
        {
            buffer.append(verboseSig);
        }
        buffer.append(")</html>");

        return buffer.toString();
    }

    /**
     * Replacing the angle brackets makes names such as the JVM constructor name <init> show as
     * text rather than being read as HTML tags.
     */
    private static String escapeHtml(String text)
    {
        text = text.replaceAll("<", "&lt;");
        text = text.replaceAll(">", "&gt;");
        return text;
    }

    public Action getShowSourceAction()
    {
        return showSourceAction;
    }

    public Action getShowBytecodeAction()
    {
        return showBytecodeAction;
    }

    public LayoutTypeAction getHierarchicalLayoutAction()
    {
        return hierarchicalLayoutAction;
    }

    public LayoutTypeAction getRadialLayoutAction()
    {
        return radialLayoutAction;
    }

    public LayoutTypeAction getCircularLayoutAction()
    {
        return circularLayoutAction;
    }

    public LayoutTypeAction getOrthogonalLayoutAction()
    {
        return orthogonalLayoutAction;
    }

    /**
     * Returns null when the selected element has no method data or the model cannot resolve its
     * id; the show-source and show-bytecode actions then do nothing.
     */
    private MethodInfo2 getSelectedMethod()
    {
        CallSummary call = callByNode.get(getSelectedElement());
        if (call == null)
            return null;
        return getCallTreeModel().findMethod(call.getMethodId());
    }

    private SectionPanel getCallTreeModel()
    {
        return getView().getModel().getSectionPanel();
    }

    @Override
    protected boolean isSelectionLocked()
    {
        return false;
    }

    public float getThresholdPercent()
    {
        return thresholdPercent;
    }

    /**
     * Re-checks the parked expansions under the new threshold. Entries whose call has since been
     * drawn, or whose node has left the graph, are dropped. Entries whose method now passes are
     * dropped as well, and the matching handle is marked not expanded, so the user can expand it
     * again; no nodes are added here. Example: with totalInherent 1000 and a new threshold of 2, a
     * parked callee with total 30 gives 3000 >= 2000 and is released.
     */
    public void setThresholdPercent(float thresholdPercent)
    {
        this.thresholdPercent = thresholdPercent;
        for (Iterator<PendingExpansion> it = pendingExpansions.iterator(); it.hasNext(); )
        {
            PendingExpansion expansion = it.next();
            Graph g = graphComponent.getGraph();
            if (expansion.callInfo.getUserObject().equals(Boolean.TRUE) || !g.containsNode(expansion.graphNode))
            {
                it.remove();
                continue;
            }
            if (expansion.callData.getTotal()*100 >= thresholdPercent * totalInherent)
            {
                it.remove();
                ExpandCollapseRenderer renderer = getNodeCell(g, expansion.graphNode);
                if (expansion.isCallee)
                    renderer.setRightExpanded(false);
                else
                    renderer.setLeftExpanded(false);
            }
        }
    }

    /**
     * Runs the superclass's close handling first, then shuts down the host view.
     */
    @Override
    public void onClose()
    {
        super.onClose();

        host.shutdown();
    }

    /**
     * Starts disabled until updateButtons enables it for a selection. It passes a null class name
     * when the method has no owning class, and refreshes the selection after opening the source.
     */
    private class ShowSourceAction extends ToolbarAction
    {
        public ShowSourceAction()
        {
            putValue(NAME, "Show Source");
            putValue(SMALL_ICON, sourceIcon);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            MethodInfo2 method = getSelectedMethod();
            if (method == null)
                return;
            SessionWindow view = getView().getModel();
            ClassInfo owner = method.getOwningClass();
            FrontendApplication.getInstance().showSource(view, owner == null ? null : owner.getClassName(),
                    method.getMethodName(), method.getMethodSignature(), view.getSession());
            updateSelection();
        }
    }

    /**
     * Same flow as ShowSourceAction, but opens the method's bytecode instead.
     */
    private class ShowBytecodeAction extends ToolbarAction
    {
        public ShowBytecodeAction()
        {
            putValue(NAME, "Show Bytecode");
            putValue(SMALL_ICON, bytecodeIcon);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            MethodInfo2 method = getSelectedMethod();
            if (method == null)
                return;

            SessionWindow view = getView().getModel();
            ClassInfo owner = method.getOwningClass();
            FrontendApplication.getInstance().showBytecode(view, owner == null ? null : owner.getClassName(),
                    method.getMethodName(), method.getMethodSignature(), view.getSession());
            updateSelection();
        }
    }

    public boolean getShowAverage()
    {
        return showAverage;
    }

    /**
     * Relabels only when the value actually changes, because every shown label carries or omits
     * the bracketed averages.
     */
    public void setShowAverage(boolean showAverage)
    {
        if (this.showAverage != showAverage)
        {
            this.showAverage = showAverage;
            refreshLabels();
        }
    }

    /**
     * The count label is "Calls" when the selected status is sampled and "Events" otherwise, in
     * both node labels and edge tooltips.
     */
    private String getCountLabel()
    {
        if (selectionPanel.getStatus().isSampled())
            return "Calls";
        else
            return "Events";
    }

    /**
     * A call that could not be drawn because the threshold refused its neighbour, together with
     * the neighbour's data, the node that was being expanded and which side was expanded. equals
     * and hashCode use only the call record, so HashSet.add keeps the first entry for a call and
     * ignores later ones with a different node or side.
     */
    private static class PendingExpansion
    {
        ReferenceEntry callInfo;
        CallSummary callData;
        Node2 graphNode;
        boolean isCallee;

        public PendingExpansion(ReferenceEntry callInfo, CallSummary callData, Node2 graphNode, boolean isCallee)
        {
            this.callInfo = callInfo;
            this.callData = callData;
            this.graphNode = graphNode;
            this.isCallee = isCallee;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final PendingExpansion paint = (PendingExpansion) o;
            if (!callInfo.equals(paint.callInfo))
                return false;
            return true;
        }

        @Override
        public int hashCode()
        {
            return callInfo.hashCode();
        }
    }

    /**
     * Supplies only the name, icons and description; the removal itself happens in
     * CallGraphView.applyLayoutAction, which recognises this class.
     */
    public static class RemoveNodeAction extends AbstractLayoutAction
    {
        private static final Icon deleteIconLarge = FrontendApplication.loadIcon("delete_24.png");
        private static final Icon deleteIcon = FrontendApplication.loadIcon("delete_16.png");

        public RemoveNodeAction(GraphView view)
        {
            super(view);
            putValue(NAME, "Remove Node");
            putValue(SMALL_ICON, deleteIcon);
            putValue("largeIcon", deleteIconLarge);
            putValue(SHORT_DESCRIPTION, "Remove node from graph.");
        }
    }

    /**
     * Like RemoveNodeAction, this holds only presentation values; applyLayoutAction matches the
     * class and calls removeUnconnected.
     */
    public static class RemoveUnconnectedAction extends AbstractLayoutAction
    {
        public RemoveUnconnectedAction(GraphView view)
        {
            super(view);
            putValue(NAME, "Remove Unconnected Methods");
            putValue(SMALL_ICON, garbageIcon);
            putValue("largeIcon", garbageIconLarge);
            putValue(SHORT_DESCRIPTION, "Remove unconnected methods.");
        }

        private static final Icon garbageIconLarge = FrontendApplication.loadIcon("garbage_24.png");
        private static final Icon garbageIcon = FrontendApplication.loadIcon("garbage_16.png");
    }

    /**
     * Holds only presentation values; applyLayoutAction matches this class and calls removeOthers
     * with the current selection.
     */
    public static class RemoveOthersAction extends AbstractLayoutAction
    {
        private static final Icon removeOthersIcon = FrontendApplication.menuIcon;

        public RemoveOthersAction(GraphView view)
        {
            super(view);
            putValue(NAME, "Remove All But Selected Nodes");
            putValue(SMALL_ICON, removeOthersIcon);
            putValue(SHORT_DESCRIPTION, "Remove all nodes except for the selected nodes.");
        }
    }
}
