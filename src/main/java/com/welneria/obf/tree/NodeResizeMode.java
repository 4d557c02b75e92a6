/*
 * Resize mode that, under KEEP_GROUP_BOUNDS, stops indexed parent groups from changing size while
 * a child is resized. A left press moves the selection and its collected content to layer 0 and
 * saves the bounding box of every indexed node. Each setNodeBounds call clamps the requested size
 * to the figure's extent, then either applies it or turns it into content insets. It then
 * recomputes the insets of each realized ancestor against the saved boxes. The saved boxes live
 * from the press until mouseReleased.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.view.BaseResizeMode;
import com.welneria.graph.view.Extent;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.welneria.obf.graph.view.GraphView;
import com.welneria.obf.graph.view.SelectionUtil;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public class NodeResizeMode extends BaseResizeMode {
    Graph cachedGraph;
    double pressX;
    double pressY;
    byte hotSpot;
    double dragX;
    double dragY;
    boolean pressed;
    boolean dragged;
    Node2 activeNode;
    /**
     * KEEP_GROUP_BOUNDS by default. Under ENLARGE_GROUPS no boxes are saved and parents are left
     * alone.
     */
    byte groupBoundsPolicy = 1;
    private Map savedBounds;
    public static final byte ENLARGE_GROUPS = 0;
    public static final byte KEEP_GROUP_BOUNDS = 1;

    public NodeResizeMode(GraphView view) {
        super(view);
    }

    public NodeResizeMode() {
    }

    public void mousePressedLeft(double x, double y) {
        super.mousePressedLeft(x, y);
        Graph graph = getGraph();
        NodeList nodes = new NodeList();
        // The same list is passed twice, so selected nodes and affected nodes end up in one list.
        SelectionUtil.collectSelection(getGraph(), nodes, nodes, null);
        NodeIterator i = nodes.nodes();
        while (i.hasNext()) {
            graph.nodeRealizerOf(i.next()).setLayer((byte) 0);
            i.advance();
        }

        // remember the bounds of all indexed nodes so that their parents keep their size
        if (groupBoundsPolicy == 1) {
            // A new map is made on each press; it stays empty when the graph has no index.
            savedBounds = new HashMap<>();
            AreaIndex index = AreaIndex.forGraph(graph);
            if (index != null) {
                NodeIterator all = graph.nodeIterator();
                while (all.hasNext()) {
                    Node2 node = all.next();
                    if (index.contains(node)) {
                        Figure figure = graph.nodeRealizerOf(node);
                        savedBounds.put(node, figure.getBoundingBox());
                    }
                    all.advance();
                }
            }
        }
    }

    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
        // Drops the saved boxes so that a later resize does not reuse them.
        savedBounds = null;
    }

    protected void setNodeBounds(Figure figure, double x, double y, double width, double height) {
        if (figure.asEdge() != null) {
            Extent extent = figure.asEdge();
            Point2 minSize = extent.getMin();
            // Clamping to the minimum size pins the opposite edge. If x moved, the left edge is
            // recomputed from the right edge. For example, left 100, width 80, minimum width 40,
            // and a request of x 170, width 10 give width 40 and x 140.
            if (width < minSize.getX()) {
                width = minSize.getX();
                if (x != figure.getLeft()) {
                    x = figure.getLeft() + figure.getWidth() - width;
                }
            }
            if (height < minSize.getY()) {
                height = minSize.getY();
                if (y != figure.getTop()) {
                    y = figure.getTop() + figure.getHeight() - height;
                }
            }
            // The maximum size follows the same rule. It is checked after the minimum, so if the
            // minimum exceeds the maximum, the maximum wins.
            Point2 maxSize = extent.getMax();
            if (width > maxSize.getX()) {
                width = maxSize.getX();
                if (x != figure.getLeft()) {
                    x = figure.getLeft() + figure.getWidth() - width;
                }
            }
            if (height > maxSize.getY()) {
                height = maxSize.getY();
                if (y != figure.getTop()) {
                    y = figure.getTop() + figure.getHeight() - height;
                }
            }
        }

        if (figure.asConnector() != null) {
            Connector2 c = figure.asConnector();
            if (c.isSelectable()) {
                // A selectable connector keeps its frame, and the requested rectangle becomes
                // content insets, each floored at zero and rounded. For example, content 20,20 to
                // 80,80 inside a request of 0,0,100,100 gives 20 on every side.
                Rectangle2D content = c.getContentBounds();
                double left = Math.max(0.0, content.getX() - x);
                double top = Math.max(0.0, content.getY() - y);
                double right = Math.max(0.0, x + width - content.getMaxX());
                double bottom = Math.max(0.0, y + height - content.getMaxY());
                c.setContentInsets(new Insets((int) Math.rint(top), (int) Math.rint(left), (int) Math.rint(bottom),
                        (int) Math.rint(right)));
            } else {
                // Unselectable connectors, and figures that are not connectors, are resized
                // directly by the base class.
                super.setNodeBounds(figure, x, y, width, height);
            }
        } else {
            super.setNodeBounds(figure, x, y, width, height);
        }

        // After the node itself, each realized ancestor in the index gets insets measured against
        // its press-time box, so its outer bounds stay where they were. The walk stops at the
        // first parent that is null or not realized.
        if (groupBoundsPolicy == 1) {
            Node2 node = figure.getNode();
            Graph graph = getGraph();
            AreaIndex index = AreaIndex.forGraph(graph);
            if (index != null) {
                while ((node = index.getParent(node)) != null && graph.isRealized(node)) {
                    Connector2 c = graph.nodeRealizerOf(node).asConnector();
                    if (c != null) {
                        // Expects the press to have saved a box for every indexed ancestor.
                        Rectangle2D saved = (Rectangle2D) savedBounds.get(node);
                        Rectangle2D content = c.getContentBounds();
                        double left = Math.max(0.0, content.getX() - saved.getX());
                        double top = Math.max(0.0, content.getY() - saved.getY());
                        double right = Math.max(0.0, saved.getMaxX() - content.getMaxX());
                        double bottom = Math.max(0.0, saved.getMaxY() - content.getMaxY());
                        c.setContentInsets(new Insets((int) Math.rint(top), (int) Math.rint(left),
                                (int) Math.rint(bottom), (int) Math.rint(right)));
                    }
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
}
