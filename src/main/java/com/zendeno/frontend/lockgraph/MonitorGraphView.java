/*
 * Turns a list of monitor events into a graph of thread and monitor nodes, joined by owning,
 * waiting and blocked edges, and shows a hover popup with the events behind each edge.
 * rebuildGraph works under lock: it removes every edge and node, then walks data to fetch or
 * create a node per thread id and per monitor id and an edge per (thread, monitor) key and state,
 * and it collects each event into the EventGroup of its edge. Nodes and edges stay in the id- and
 * key-keyed maps between rebuilds, so they are reinserted rather than recreated, and any creation
 * sets dirty. scheduleLayout then runs later on the UI thread: it lays the graph out only when
 * dirty, incrementally when earlier nodes exist, and hands the graph to graphComponent.
 */
package com.zendeno.frontend.lockgraph;

import com.welneria.obf.graph.base.Node2;

import com.welneria.obf.A.A.E;
import com.welneria.obf.A.A.H;
import com.welneria.obf.A.A.M;
import com.welneria.obf.A.A.Y;
import com.welneria.obf.A.A.Z;
import com.welneria.obf.A.G.G.A.W;
import com.welneria.obf.A.G.G.l;
import com.welneria.obf.A.I.$B;
import com.welneria.obf.A.I.I;
import com.welneria.obf.A.I.SB;
import com.welneria.obf.A.I.TA;
import com.welneria.obf.A.I.fA;
import com.welneria.obf.A.I.lA;
import com.zendeno.core.comm.messages.ObjectListMessage;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.DurationFormat;
import com.zendeno.frontend.ui.DurationFormat.TimePrecision;
import com.zendeno.frontend.graph.layout.actions.GraphView;
import com.zendeno.frontend.monitors.MonitorDescriptions;
import com.zendeno.frontend.trace.StackTraces;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract: subclasses supply refreshData, which the owner panel calls with each data message it
 * receives.
 */
public abstract class MonitorGraphView extends GraphView<SessionWindow> {
    /**
     * Emptied and refilled by each rebuildGraph and cleared by reset; all reads and writes from
     * the rebuild and the layout task happen under lock.
     */
    protected I graph = new I();

    /**
     * Thread nodes keyed by thread id and monitor nodes keyed by monitor id; they outlive a
     * rebuild, so the same node object is reinserted, and only reset empties them.
     */
    protected HashMap<Long, Y> threadNodes = new HashMap<Long, Y>();
    protected HashMap<Long, Y> monitorNodes = new HashMap<Long, Y>();

    /**
     * Maps each edge to the events drawn along it; refilled on each rebuild and read by the hover
     * handler.
     */
    private HashMap<H, EventGroup> groupsByVertex = new HashMap<H, EventGroup>();
    /**
     * Edges cached by (thread id, monitor id), one map per state, so an owning, a waiting and a
     * blocked edge for the same pair stay separate objects with separate groups.
     */
    private HashMap<VertexKey, H> owningVertices = new HashMap<VertexKey, H>();
    private HashMap<VertexKey, H> waitingVertices = new HashMap<VertexKey, H>();
    private HashMap<VertexKey, H> blockedVertices = new HashMap<VertexKey, H>();

    /**
     * Maps each monitor node to the last event in data for that monitor, since later puts
     * overwrite earlier ones; updateButtons uses it to resolve the selected node to an event.
     */
    private HashMap<Y, MonitorEntry> dataByNode = new HashMap<Y, MonitorEntry>();

    /**
     * Set whenever a node or edge is created or a thread label is refilled; scheduleLayout lays
     * out only while it is set and clears it afterwards.
     */
    private boolean dirty;

    /**
     * Kept between layouts so later runs can be incremental; it is recreated when there were no
     * earlier nodes.
     */
    private l layout;

    private MonitorEntry selectedData;

    private LockingHistoryPopup popup;

    /**
     * Group under the mouse, compared by identity in onElementMouseMoved to decide whether the
     * popup must change.
     */
    private EventGroup selectedGroup;

    protected static final Color colorLightGray = Color.LIGHT_GRAY;
    protected static final Color colorPaleBlue = new Color(195, 212, 240);
    protected static final Color colorSalmon = new Color(223, 166, 148);
    protected static final Color colorRed = new Color(190, 0, 0);
    protected static final Color colorAmber = new Color(212, 163, 0);

    public enum MonitorState {
        BLOCKED,
        WAITING,
        OWNING
    }

    protected List<MonitorEntry> data = new ArrayList<MonitorEntry>();
    /**
     * Guards graph and the maps across the rebuild and the later UI-thread layout task.
     */
    protected final Object lock = new Object();
    /**
     * Passed to resolveDuration when an EventGroup sums the time of its events.
     */
    protected long startTime;

    public MonitorGraphView(MonitorViewPanel<?> owner) {
        super(owner, 0);
    }

    public MonitorViewPanel getOwnerPanel() {
        return (MonitorViewPanel) getOwnerView();
    }

    /**
     * The node actions of the lock graphs (mark threads) are handled by the history graph; the
     * current graph has none.
     */
    @Override
    protected void applyLayoutAction(Node2 clickNode, java.util.Collection<Node2> selection, javax.swing.Action action) {
    }

    /** The monitor events shown by this graph. */
    public List<MonitorEntry> getEntries() {
        return data;
    }

    /** Hides the event popup unless it is pinned. */
    public void clearHover() {
        // The group is dropped even when a pinned popup stays open, so the next hover over the
        // same edge counts as a change.
        selectedGroup = null;
        if (popup != null && popup.isPopupVisible() && !popup.isToggled()) {
            popup.hidePopup();
        }
    }

    public EventGroup getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Removing elements one by one instead of clearing records each old edge and node in oldEdges
     * and oldNodes. The layout uses these sets to tell new elements from ones that existed before.
     */
    protected void rebuildGraph() {
        synchronized (lock) {
            final Set<H> oldEdges = new HashSet<H>();
            final Set<Y> oldNodes = new HashSet<Y>();

            H e;
            Z ec = graph.edges();
            while (ec.ok()) {
                e = ec.edge();
                oldEdges.add(e);
                graph.removeEdge(e);
                ec.next();
            }
            E nc = graph.nodes();
            Y n;
            while (nc.ok()) {
                n = nc.node();
                oldNodes.add(n);
                graph.removeNode(n);
                nc.next();
            }

            // Groups are refilled from data on each rebuild, so events from an earlier rebuild are
            // not carried over.
            groupsByVertex.clear();

            dataByNode.clear();
            for (MonitorEntry entity : data) {
                Long monitorId = Long.valueOf(entity.getMonitorId());

                // Each event yields one waiting or blocked edge from its waiting thread to its
                // monitor; events with the same thread, monitor and blocked flag share one edge
                // and one group.
                final Y waitingThreadNode = getThreadNode(entity.getWaitingThreadId());
                final Y monitorNode = getMonitorNode(entity);
                dataByNode.put(monitorNode, entity);

                getWaitingVertex(new VertexKey(entity.getWaitingThreadId(), monitorId), waitingThreadNode,
                        monitorNode, entity);

                // An owner id of 0 draws no owning edge; for example, waiting thread 7, owner 0
                // and monitor 42 give only the edge from 7 to 42.
                if (entity.getOwningThreadId().intValue() != 0) {
                    final Y owningThreadNode = getThreadNode(entity.getOwningThreadId());
                    getOwningVertex(new VertexKey(entity.getOwningThreadId(), monitorId), owningThreadNode,
                            monitorNode, entity);
                }
            }

            // Runs under lock after all edges and groups exist, before the events in each group
            // are sorted and before any layout.
            onLayoutDone();

            // Orders each group's events by ascending time, so describe(index) and getStack(index)
            // follow that order.
            for (EventGroup group : groupsByVertex.values()) {
                // A group with one event needs no ordering and still holds the singleton list
                // created by its constructor.
                if (group.getEvents().size() > 1) {
                    Collections.sort(group.getEvents(), new Comparator<MonitorEntry>() {
                        public int compare(MonitorEntry event1, MonitorEntry event2) {
                            // The two times are compared directly, so their distance does not matter.
                            return Long.compare(event1.getTime(), event2.getTime());
                        }
                    });
                }
            }

            // Layout and display are deferred to the UI thread together with the sets of old
            // elements.
            scheduleLayout(oldEdges, oldNodes);
        }
    }

    /**
     * The queued task takes the same lock, lays out only if something changed since the last
     * layout, and then always refits and redraws the component. reset passes empty sets, which
     * forces a new layout object.
     */
    private void scheduleLayout(final Set<H> oldEdges, final Set<Y> oldNodes) {
        FrontendApplication.invokeLater(new Runnable() {
            public void run() {
                synchronized(lock) {
                    if (isDirty()) {
                        layoutGraph(graph, oldNodes, oldEdges);
                        dirty = false;
                    }
                    graphComponent.setGraph(graph);
                    graphComponent.fitContent();
                    graphComponent.setUnitIncrements(20, 30);
                    graphComponent.updateView();
                }
            }
        });
    }

    protected boolean isDirty() {
        return dirty;
    }

    /**
     * With no layout yet, or no earlier nodes, a new left-to-right layout is configured. Otherwise
     * the existing one is switched to incremental mode, with hints created only for the edges and
     * nodes not in the old sets.
     */
    private void layoutGraph(I graph, Set<Y> oldNodes, Set<H> oldEdges) {
        if (layout == null || oldNodes.isEmpty()) {
            layout = new l();
            layout.setOrientation(l.LEFT_TO_RIGHT);
            layout.setMinimumLayerDistance(60.0);
            layout.setNodeToNodeDistance(30.0);
            layout.setEdgeToEdgeDistance(30.0);
        }
        else {
            W positions = layout.createIncrementalHintsFactory();

            M friendlyNodes = com.welneria.obf.A.D.Z.createDataMap(new HashMap<>());

            H e;
            Z ec = this.graph.edges();
            while (ec.ok()) {
                e = ec.edge();
                if (!oldEdges.contains(e)) {
                    friendlyNodes.set(e, positions.createEdgeHint(e));
                }
                ec.next();
            }

            E nc = this.graph.nodes();
            Y n;
            while (nc.ok()) {
                n = nc.node();
                if (!oldNodes.contains(n)) {
                    friendlyNodes.set(n, positions.createNodeHint(n));
                }
                nc.next();
            }

            graph.addDataProvider(l.INCREMENTAL_HINTS_KEY, friendlyNodes);
            layout.setLayoutMode(l.MODE_INCREMENTAL);
        }

        // Bends and ports of every edge, old ones included, are reset before each layout run.
        Z ec = this.graph.edges();
        while (ec.ok()) {
            final H edge = ec.edge();
            $B defaultEdgeRealizer = graph.getEdgeRealizer(edge);
            defaultEdgeRealizer.clearBends();
            defaultEdgeRealizer.resetPorts();
            ec.next();
        }

        layout.layout(graph);
        graph.moveGraphTo(50.0, 50.0);
    }

    /**
     * Looks up the blocked or waiting map, chosen by the entry's flag, and creates a styled edge
     * if the key is absent. A cached edge that the last rebuild removed is reinserted. If
     * reinsertion throws IllegalArgumentException, the key is dropped and the call repeats, which
     * then takes the create path. Finally the entry joins the group of that edge.
     */
    private H getWaitingVertex(VertexKey key, Y thread, Y monitor, MonitorEntry entry) {
        HashMap<VertexKey, H> vertexMap = entry.isBlocked() ? blockedVertices : waitingVertices;
        H vertex = vertexMap.get(key);
        if (vertex == null) {
            vertex = graph.createEdge(thread, monitor);
            vertexMap.put(key, vertex);

            $B edgeModel = graph.getEdgeRealizer(vertex);
            if (entry.isBlocked()) {
                edgeModel.setTargetArrow(TA.G);
                edgeModel.setLineType(fA.N);
                edgeModel.setLineColor(colorRed);
            }
            else {
                edgeModel.setTargetArrow(TA.G);
                edgeModel.setLineType(fA.H);
                edgeModel.setLineColor(colorAmber);
            }
            dirty = true;
        }
        else {
            // A cached edge that is missing from the graph was removed by the rebuild; reinserting
            // it brings back the same object, so it can match the entries in oldEdges.
            if (!graph.contains(vertex)) {
                try {
                    graph.reInsertEdge(vertex);
                } catch (IllegalArgumentException ex) {
                    // the edge cannot be restored, so drop it and create a new one
                    vertexMap.remove(key);
                    return getWaitingVertex(key, thread, monitor, entry);
                }
            }
        }

        addToGroup(entry, entry.isBlocked() ? MonitorState.BLOCKED : MonitorState.WAITING, vertex);

        return vertex;
    }

    /**
     * The first event on an edge creates its group and fixes the group's state; later events on
     * the same edge only append.
     */
    private void addToGroup(MonitorEntry entry, MonitorState state, H vertex) {
        EventGroup group = groupsByVertex.get(vertex);
        if (group == null) {
            EventGroup created = new EventGroup(state, entry);
            groupsByVertex.put(vertex, created);
        }
        else {
            group.add(entry);
        }
    }

    /**
     * Ignores time and bolds the verb; it is protected and is called by EventGroup.describe with
     * the formatted duration and the raw event time.
     */
    protected String formatWaitTime(String verb, long time) {
        return "<b>" + verb + "</b>";
    }

    /**
     * Follows the same fetch, reinsert or recreate steps as getWaitingVertex, over owningVertices,
     * with one style for every owning edge; the entry joins that edge's OWNING group.
     */
    private H getOwningVertex(VertexKey key, Y thread, Y monitor, MonitorEntry entry) {
        H vertex = owningVertices.get(key);
        if (vertex == null) {
            vertex = graph.createEdge(thread, monitor);
            owningVertices.put(key, vertex);

            graph.getEdgeRealizer(vertex).setTargetArrow(TA.G);

            dirty = true;
        }
        else {
            if (!graph.contains(vertex)) {
                try {
                    graph.reInsertEdge(vertex);
                } catch (IllegalArgumentException ex) {
                    // the edge cannot be restored, so drop it and create a new one
                    owningVertices.remove(key);
                    return getOwningVertex(key, thread, monitor, entry);
                }
            }
        }

        addToGroup(entry, MonitorState.OWNING, vertex);

        return vertex;
    }

    /**
     * Creates a node labelled from the thread id, at least 100 wide and 30 high, or reinserts the
     * cached one. On reinsertion, a label that is empty after trimming is filled and sized again
     * and the graph is marked dirty. A failed reinsertion drops the id and recurses to create a
     * fresh node.
     */
    private Y getThreadNode(Long id) {
        Y node = threadNodes.get(id);
        if (node == null) {
            node = graph.createNode();
            lA realizer = graph.getNodeRealizer(node);
            realizer.getLabel().setText(MonitorDescriptions.getThreadLabel(getContext(), id));
            expandBounds(realizer);
            // The width is raised to at least 100 after expandBounds; for example, 80 becomes 100
            // while 140 stays.
            if (realizer.getWidth() < 100.0)
                realizer.setWidth(100.0);
            realizer.setHeight(30.0);
            realizer.setBackgroundColor(colorPaleBlue);

            threadNodes.put(id, node);
            dirty = true;
        }
        else {
            if (!graph.contains(node)) {
                try {
                    graph.reInsertNode(node);
                } catch (IllegalArgumentException ex) {
                    // the node cannot be restored, so drop it and create a new one
                    threadNodes.remove(id);
                    return getThreadNode(id);
                }
                lA realizer = graph.getNodeRealizer(node);
                String label = realizer.getText();
                label = label.trim();
                if (label.equals("")) {
                    realizer.getLabel().setText(MonitorDescriptions.getThreadLabel(getContext(), id));
                    expandBounds(realizer);
                    if (realizer.getWidth() < 100.0)
                        realizer.setWidth(100.0);
                    realizer.setHeight(30.0);

                    dirty = true;
                }
            }
        }

        return node;
    }

    /**
     * Keyed by monitor id, so all events on one monitor share a node, labelled from the event that
     * created it. Height is set before expandBounds, unlike for thread nodes.
     */
    private Y getMonitorNode(MonitorEntry monitorEntry) {
        Y node = monitorNodes.get(Long.valueOf(monitorEntry.getMonitorId()));
        if (node == null) {
            node = graph.createNode();
            lA realizer = graph.getNodeRealizer(node);
            realizer.setBackgroundColor(Color.LIGHT_GRAY);
            realizer.getLabel().setText(MonitorDescriptions.describeMonitor(getContext(), monitorEntry));
            realizer.setHeight(45.0);
            expandBounds(realizer);

            monitorNodes.put(Long.valueOf(monitorEntry.getMonitorId()), node);
            dirty = true;
        }
        else {
            if (!graph.contains(node)) {
                try {
                    graph.reInsertNode(node);
                } catch (IllegalArgumentException ex) {
                    // the node cannot be restored, so drop it and create a new one
                    monitorNodes.remove(Long.valueOf(monitorEntry.getMonitorId()));
                    return getMonitorNode(monitorEntry);
                }
            }
        }

        return node;
    }

    /**
     * Called from the owner panel's dataAvailable with each message for this view.
     */
    public abstract void refreshData(ObjectListMessage data);

    @Override
    public void mouseWheelMoved(MouseWheelEvent evt) {
        // wheel events are ignored
    }

    /**
     * Passed to MonitorDescriptions and StackTraces for every label and stack lookup.
     */
    private SectionPanel getContext() {
        return getOwnerView().getModel().getSectionPanel();
    }

    /**
     * Forgets every cached node and edge, so the next rebuild creates fresh ones. It then
     * schedules a redraw of the emptied graph with dirty set and empty old sets, which makes
     * layoutGraph build a new layout object.
     */
    public void reset() {
        threadNodes.clear();
        monitorNodes.clear();
        owningVertices.clear();
        groupsByVertex.clear();
        waitingVertices.clear();
        blockedVertices.clear();
        graph.clear();
        dataByNode.clear();
        resetSelection();

        dirty = true;
        scheduleLayout(new HashSet<H>(), new HashSet<Y>());
    }

    /**
     * rebuildGraph calls this under lock after edges and groups are built and before any layout
     * runs.
     */
    protected void onLayoutDone() {
        // for overriding
    }

    /**
     * Appends one table block per event in data. Each block has a header row with the state, the
     * monitor id, the class name and the time relative to the session timestamp. It then shows the
     * waiting thread with its enter stack and, when the owner id is not 0, a second column with
     * the owner and the event's wait stack.
     */
    @Override
    public void afterExport(PrintWriter writer, File dir) {
        writer.print("<br /><br />");
        writer.print("<hr size=\"1\"><br />\n<table border=\"0\" cellpadding=\"4\">");

        for (MonitorEntry entry : data) {
            writer.print("<tr><td valign=\"top\" colspan=\"2\">");
            if (entry.isBlocked()) {
                writer.print("Blocked on");
            } else {
                writer.print("Waiting for");
            }
            writer.print(" monitor id <b>" + entry.getMonitorId() + "</b> (a " + MonitorDescriptions.getMonitorClassName(getContext(), entry) + ")");
            writer.print(" since " + DurationFormat.formatDuration(entry.getTime() - getOwnerView().getModel().getSessionController().getTimestamp(), true, TimePrecision.MICROSECONDS));

            writer.println("</td></tr>");
            // Without an owner, the waiting cell spans both columns so the row stays full width.
            if (entry.getOwningThreadId() == 0) {
                writer.print("<tr><td valign=\"top\" colspan=\"2\">");
            } else {
                writer.print("<tr><td valign=\"top\">");
            }
            writer.print("Waiting thread: <b>" + MonitorDescriptions.getThreadLabel(getContext(), entry.getWaitingThreadId()) + "</b></br>");

            writer.print(StackTraces.formatFrames(getContext(), entry.getEnterStackIds(), "<br>", true));

            if(entry.getOwningThreadId() != 0) {
                writer.print("</td><td valign=\"top\">");
                writer.print("Owning thread: <b>" + MonitorDescriptions.getThreadLabel(getContext(), entry.getOwningThreadId()) + "</b></br>");
                writer.print(StackTraces.formatFrames(getContext(), entry.getWaitStackIds(), "<br>", true));
            }

            writer.print("</td></tr>");
            writer.print("<tr><td valign=\"top\" colspan=\"2\"><hr size=\"1\">");
            writer.println("</td></tr>");
        }

        writer.println("</table>");
    }

    public MonitorEntry getSelectedData() {
        return selectedData;
    }

    @Override
    protected void updateButtons(boolean deselected) {
        // Only a selected monitor node maps to an event; thread nodes and edges give null, which
        // disables the action, and so does a disconnected session.
        selectedData = dataByNode.get(getSelectedElement());
        getOwnerPanel().getToolbar().setEnabled(selectedData != null && getOwnerView().getModel().getSessionController().isConnected());
    }

    @Override
    protected boolean isPopupShowing() {
        return popup != null && popup.isPopupVisible();
    }

    /**
     * Holds the events sharing one edge, with the state fixed by the first event. events starts as
     * an immutable singleton list and becomes an ArrayList on the second add.
     */
    public class EventGroup {
        private String label;
        private MonitorState state;
        private List<MonitorEntry> events;

        protected EventGroup(MonitorState state, MonitorEntry firstEvent) {
            this.state = state;
            events = Collections.singletonList(firstEvent);
        }

        /**
         * Appending to the singleton list throws UnsupportedOperationException, which is caught to
         * switch to a mutable copy; later adds go straight through.
         */
        public void add(MonitorEntry entity) {
            try {
                events.add(entity);
            } catch (UnsupportedOperationException ex) {
                // could happen for a singleton list			
                events = new ArrayList<MonitorEntry>(events);
                events.add(entity);
            }
        }

        /**
         * Built on the first call and cached, so events added afterwards do not change it. A
         * one-event group uses describe(0); larger groups show a count and, unless owning, the sum
         * of the resolved durations. For example, three blocked events resolving to 2, 3 and 5
         * give "3 blocking events" with a total of 10.
         */
        public String getLabel() {
            if (label == null) {
                if (events.size() == 1) {
                    label = describe(0);
                }
                else {
                    switch (state) {
                    case OWNING:
                        label = " Owner for " + String.valueOf(events.size()) + " events";
                        break;
                    case WAITING:
                        label = String.valueOf(events.size()) + " waiting events";
                        break;
                    case BLOCKED:
                        label = String.valueOf(events.size()) + " blocking events";
                        break;
                    default:
                        break;
                    }

                    if (state != MonitorState.OWNING) {
                        long totalTime = 0;
                        for (MonitorEntry event : events)
                            totalTime += (long) event.resolveDuration(startTime);
                        label += " (total time <b>" + DurationFormat.formatDuration(totalTime, true, TimePrecision.MICROSECONDS) + "</b>)";
                    }
                }
            }
            return label;
        }

        public List<MonitorEntry> getEvents() {
            return events;
        }

        /**
         * Picks the verb from the group state. For waiting or blocked groups it appends the time
         * since the session timestamp, passed through formatWaitTime; an owning group gets only
         * the verb.
         */
        public String describe(int index) {
            String label = null;

            long time = events.get(index).getTime();

            switch (state) {
            case OWNING:
                label = "Got monitor";
                break;
            case WAITING:
                label = "Waiting for monitor";
                break;
            case BLOCKED:
                label = "Blocked on monitor";
                break;
            default:
                break;
            }

            if (state != MonitorState.OWNING)
                label += " since " + formatWaitTime(
                        DurationFormat.formatDuration(time - MonitorGraphView.this.getOwnerView().getModel().getSessionController().getTimestamp(), true, TimePrecision.MICROSECONDS), time);

            return label;
        }

        /**
         * Owning groups use the event's wait stack ids and other groups its enter stack ids; an
         * array with fewer than two ids, for example a one-element array, yields null.
         */
        public long[] getStack(int index) {
            long[] stack;
            if (state == MonitorState.OWNING)
                stack = events.get(index).getWaitStackIds();
            else
                stack = events.get(index).getEnterStackIds();
            if (stack.length < 2)
                return null;
            return stack;
        }

        public int getEventCount() {
            return events.size();
        }
    }

    /**
     * Key for an edge: two keys are equal when both ids are equal. The hash is the sum of the ids'
     * int values, so (1, 2) and (2, 1) share a hash but stay unequal.
     */
    private static class VertexKey {
        private Long threadId;
        private Long monitorId;

        public VertexKey(Long threadId, Long monitorId) {
            super();
            this.threadId = threadId;
            this.monitorId = monitorId;
        }

        public int hashCode() {
            return threadId.intValue() + monitorId.intValue();
        }

        public boolean equals(Object obj) {
            VertexKey key = (VertexKey) obj;
            return threadId.equals(key.threadId) && monitorId.equals(key.monitorId);
        }
    }

    @Override
    protected void onElementMouseMoved(SB context,
            MouseEvent e) {
        // Non-edge elements map to no group, which takes the hide branch.
        EventGroup newSelectedGroup = groupsByVertex.get(context.getEdge());
        // Captured before any change, so the branches below compare against the popup's state on
        // entry.
        boolean oldVisible = popup != null && popup.isDisplayed();

        boolean groupSelectionChanged = newSelectedGroup != selectedGroup;
        selectedGroup = newSelectedGroup;

        if (selectedGroup != null) {
            // Moving within the same edge keeps the popup as it is.
            if (!groupSelectionChanged)
                return;

            if (popup == null)
                popup = createPopup();

            // Mouse coordinates are relative to the component, so the component's screen position
            // is added to place the popup.
            Point p = graphComponent.getLocationOnScreen();

            if(oldVisible && popup.isPopupVisible()) {
                popup.updateContent();
            }
            else {
                popup.showPopup(p.x + e.getX(), p.y + e.getY());
            }
        }
        else {
            // Off an edge, the popup is hidden only when it reports visible while isDisplayed was
            // false on entry.
            if (popup != null && popup.isPopupVisible() && !oldVisible)
                popup.hidePopup();
        }
    }

    /**
     * Called lazily on the first hover over an edge; subclasses can override it to supply another
     * popup.
     */
    protected LockingHistoryPopup createPopup() {
        return new LockingHistoryPopup(this);
    }
}
