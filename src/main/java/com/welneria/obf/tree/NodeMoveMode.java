/*
 * Move mode that drags the selection together with the content SelectionUtil collects, and can
 * regroup moved nodes under the indexed node they are dropped on. A left press saves the bounding
 * box of every indexed node. A shift press with grouping on also makes the affected connectors
 * unselectable. During the move, adjustGroupInsets keeps affected group frames at their saved
 * bounds. On release, selectionMoved reparents the selected nodes and cleanUp clears all per-drag
 * state. getNodesToMove and getEdgesToMove fill the content lists lazily, once per drag, and share
 * them.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.BaseGraph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.view.BaseMoveMode;
import com.welneria.graph.view.Context2;
import com.welneria.obf.graph.view.EdgeList;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.welneria.obf.graph.view.SelectionUtil;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public class NodeMoveMode extends BaseMoveMode {
    /**
     * Index passed to the constructor. When it is null, getAreaIndex looks one up from the current
     * graph on every call.
     */
    protected AreaIndex areaIndex;
    private NodeList affectedNodes;
    private NodeList contentNodes;
    private EdgeList contentEdges;
    private NodeList movedNodes;
    private boolean groupingOnPress;
    private boolean groupingOnRelease;
    /**
     * Holds ENLARGE_GROUPS or KEEP_GROUP_BOUNDS and starts as KEEP_GROUP_BOUNDS.
     */
    byte groupBoundsPolicy = 1;
    public static final byte ENLARGE_GROUPS = 0;
    public static final byte KEEP_GROUP_BOUNDS = 1;
    /**
     * Bounding boxes of all indexed nodes, taken at press time. They are read by adjustGroupInsets
     * and by the ENLARGE_GROUPS branch, and cleared by cleanUp.
     */
    private Map savedBounds;
    private boolean groupingEnabled = true;
    /**
     * Tells cleanUp whether to make the affected connectors selectable again; the release handlers
     * set it.
     */
    boolean restoreSelectable;

    public NodeMoveMode(AreaIndex areaIndex) {
        this.areaIndex = areaIndex;
    }

    public NodeMoveMode() {
        this(null);
    }

    // returns the indexed node under the given point, or the graph itself
    private Object findDropTarget(double x, double y) {
        Graph graph = getGraph();
        Context2 hit = createDropHitElements(x, y);
        if (!hit.hasHitNodes()) {
            // With no node hit, the graph itself is returned, and selectionMoved maps it to the
            // graph's group node.
            return graph;
        }
        AreaIndex index = getAreaIndex();
        PathCursor cursor = hit.nodeCursor();
        while (cursor.hasNext()) {
            Node2 node = (Node2) cursor.next();
            // Selected nodes are skipped so that no node being moved becomes its own target. The
            // first unselected indexed node in cursor order wins.
            if (!getGraph().nodeRealizerOf(node).isSelected() && index.contains(node)) {
                return node;
            }
            cursor.advance();
        }
        return graph;
    }

    protected Context2 createDropHitElements(double x, double y) {
        return new Context2(view, x, y, false, 4);
    }

    protected NodeList getNodesToMove() {
        NodeList nodes = new NodeList();
        Graph graph = getGraph();
        movedNodes = super.getNodesToMove();
        // The content lists are collected once per drag. getEdgesToMove builds them as well, so
        // whichever method runs first fills all three.
        if (contentNodes == null || affectedNodes == null) {
            affectedNodes = new NodeList();
            contentNodes = new NodeList();
            contentEdges = new EdgeList();
            SelectionUtil.collectSelection(graph, contentNodes, affectedNodes, contentEdges);
        }
        // movedNodes is also kept in a field, which cleanUp resets.
        nodes.addAll(movedNodes);
        nodes.addAll(contentNodes);
        return nodes;
    }

    protected EdgeList getEdgesToMove() {
        EdgeList edges = super.getEdgesToMove();
        Graph graph = getGraph();
        if (contentEdges == null) {
            contentNodes = new NodeList();
            affectedNodes = new NodeList();
            contentEdges = new EdgeList();
            SelectionUtil.collectSelection(graph, contentNodes, affectedNodes, contentEdges);
        }
        edges.addAll(contentEdges);
        return edges;
    }

    protected void selectionMoved(double x, double y, double endX, double endY) {
        Graph graph = getGraph();
        AreaIndex index = getAreaIndex();
        // Grouping happens when either the shift press or the release turned it on.
        if (groupingOnRelease || groupingOnPress) {
            Object target = findDropTarget(endX, endY);
            if (target != null) {
                NodeList nodes = new NodeList(graph.selectedNodes());
                if (target instanceof Node2) {
                    Node2 node = (Node2) target;
                    // Every selected node becomes a child of the drop target.
                    index.groupNodes(nodes, node);
                    NodeList groups = new NodeList();
                    groups.add(target);
                    Node2 parent = (Node2) target;
                    // Collects the target and its ancestors in this graph so that all their insets
                    // are adjusted. The walk stops at the first parent that is null or belongs to
                    // another graph.
                    while ((parent = index.getParent(parent)) != null && parent.getGraph() == graph) {
                        groups.add(parent);
                    }
                    if (groupBoundsPolicy == 0) {
                        // Under ENLARGE_GROUPS the target grows to cover both its current box and
                        // its press-time box. For example, current 0,0,100,100 and saved
                        // 50,50,100,100 give 0,0,150,150. A connector whose selectable flag is on
                        // keeps its bounds.
                        Rectangle2D saved = (Rectangle2D) savedBounds.get(node);
                        Rectangle2D union = graph.nodeRealizerOf(node).getBoundingBox().createUnion(saved);
                        Figure figure = graph.nodeRealizerOf(node);
                        Connector2 c = figure.asConnector();
                        if (c != null) {
                            if (!c.isSelectable()) {
                                figure.setBounds(union);
                            }
                        } else {
                            figure.setBounds(union);
                        }
                    }
                    adjustGroupInsets(groups);
                } else if (target instanceof Graph) {
                    // Dropping on empty space regroups the selection under the graph's group node.
                    index.groupNodes(nodes, index.getGroupNode((BaseGraph) target));
                }
                graph.updateViews();
            }
        }
        // Runs whether or not grouping happened, which ends the per-drag state.
        cleanUp(restoreSelectable);
    }

    protected void selectionOnMove(double x, double y, double endX, double endY) {
        // Called during the move so that affected group frames keep their press-time bounds while
        // their content shifts.
        adjustGroupInsets(affectedNodes);
    }

    // keeps the saved bounds of the given nodes by adapting their insets
    void adjustGroupInsets(NodeList nodes) {
        Graph graph = getGraph();
        // Under ENLARGE_GROUPS this method changes nothing.
        if (groupBoundsPolicy == 1) {
            for (ListCell cell = nodes.firstCell(); cell != null; cell = cell.getNext()) {
                Node2 node = (Node2) cell.getValue();
                Connector2 c = graph.nodeRealizerOf(node).asConnector();
                if (c != null) {
                    Rectangle2D saved = (Rectangle2D) savedBounds.get(node);
                    Rectangle2D content = c.getContentBounds();
                    // Each inset is the gap between the saved bounds and the content, floored at
                    // zero. For example, saved 0,0 to 200,100 with content 20,10 to 150,90 gives
                    // left 20, top 10, right 50, bottom 10.
                    double left = Math.max(0.0, content.getX() - saved.getX());
                    double top = Math.max(0.0, content.getY() - saved.getY());
                    double right = Math.max(0.0, saved.getMaxX() - content.getMaxX());
                    double bottom = Math.max(0.0, saved.getMaxY() - content.getMaxY());
                    // Insets takes top, left, bottom, right in that order; each value is rounded
                    // with Math.rint.
                    c.setContentInsets(new Insets((int) Math.rint(top), (int) Math.rint(left), (int) Math.rint(bottom),
                            (int) Math.rint(right)));
                }
            }
        }
    }

    protected AreaIndex getAreaIndex() {
        if (areaIndex != null) {
            return areaIndex;
        }
        // Without an index from the constructor, the one registered for the current graph is used.
        return AreaIndex.forGraph(getGraph());
    }

    public void mouseShiftPressedLeft(double x, double y) {
        // A shift press groups on drop when grouping is enabled, and makes the affected connectors
        // unselectable for the drag.
        groupingOnPress = isGroupingEnabled();
        super.mouseShiftPressedLeft(x, y);
        prepareMove(groupingOnPress);
    }

    public void mousePressedLeft(double x, double y) {
        // A plain press never groups on press, though grouping may still come from the release.
        groupingOnPress = false;
        super.mousePressedLeft(x, y);
        prepareMove(false);
    }

    public void mouseReleasedLeft(double x, double y) {
        // A plain release groups when grouping is enabled and then makes the affected connectors
        // selectable again. The flag applies only during the base release handling and is reset
        // afterwards.
        groupingOnRelease = restoreSelectable = isGroupingEnabled();
        super.mouseReleasedLeft(x, y);
        groupingOnRelease = false;
    }

    public void mouseShiftReleasedLeft(double x, double y) {
        // A shift release restores selectability only if the shift press turned it off.
        restoreSelectable = groupingOnPress;
        super.mouseShiftReleasedLeft(x, y);
    }

    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
        groupingOnPress = false;
    }

    private void prepareMove(boolean disableSelectable) {
        Graph graph = getGraph();
        if (affectedNodes != null) {
            for (ListCell cell = affectedNodes.firstCell(); cell != null; cell = cell.getNext()) {
                // Figures of already-collected affected nodes are moved to layer 0.
                graph.nodeRealizerOf((Node2) cell.getValue()).changeLayer((byte) 0, true);
            }
        }
        AreaIndex index = getAreaIndex();
        // The snapshot is taken before anything moves, so later inset changes are measured against
        // press-time bounds.
        savedBounds = new HashMap<>();
        NodeIterator i = graph.nodeIterator();
        while (i.hasNext()) {
            Node2 node = i.next();
            if (index.contains(node)) {
                Figure figure = graph.nodeRealizerOf(node);
                savedBounds.put(node, figure.getBoundingBox());
            }
            i.advance();
        }
        if (disableSelectable) {
            // When affectedNodes has not been collected yet, setAffectedSelectable changes
            // nothing.
            setAffectedSelectable(false);
        }
    }

    private void cleanUp(boolean enableSelectable) {
        if (enableSelectable) {
            setAffectedSelectable(true);
        }
        // Clearing these lists makes the next drag collect its content again.
        affectedNodes = null;
        movedNodes = null;
        contentEdges = null;
        contentNodes = null;
        savedBounds = null;
    }

    private void setAffectedSelectable(boolean selectable) {
        Graph graph = getGraph();
        if (affectedNodes != null) {
            for (ListCell cell = affectedNodes.firstCell(); cell != null; cell = cell.getNext()) {
                Connector2 c = graph.nodeRealizerOf((Node2) cell.getValue()).asConnector();
                if (c != null) {
                    c.setSelectable(selectable);
                }
            }
        }
    }

    public byte getGroupBoundsPolicy() {
        return groupBoundsPolicy;
    }

    public void setGroupBoundsPolicy(byte groupBoundsPolicy) {
        this.groupBoundsPolicy = groupBoundsPolicy;
    }

    public boolean isGroupingEnabled() {
        return groupingEnabled;
    }

    public void setGroupingEnabled(boolean groupingEnabled) {
        this.groupingEnabled = groupingEnabled;
    }
}
