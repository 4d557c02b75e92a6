/*
 * Decorates another node painter. Each paint pass draws the wrapped painter's output and then an
 * icon label whose icon follows the node's icon flag. Resizable nodes with that flag also get a
 * scaled preview of their inner graph while the selected switch is on. The same icon label drives
 * hit testing, so findPort returns an editor only for clicks on it; that editor either detaches
 * the node and shifts its inner graph, or refreshes the node through the graph's AreaIndex. One
 * label instance is shared by all figures and is pointed at each figure whenever getStyle runs, so
 * it must be fetched right before it is painted or tested.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.geom.Point;
import com.welneria.layout.orient.BendUtil;
import com.welneria.graph.view.Bend;
import com.welneria.obf.graph.view.BendHandler;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.GenericNodeRealizer;
import com.welneria.graph.view.Graph2DView;
import com.welneria.obf.graph.view.HitContext;
import com.welneria.graph.view.LayeredRenderer;
import com.welneria.obf.graph.view.NodeLabel;
import com.welneria.graph.view.NodeShape;
import com.welneria.obf.graph.view.PointerEvent;
import com.welneria.graph.view.RenderHintKeys;
import com.welneria.obf.graph.view.ViewGraph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Painter that wraps another painter and adds an icon label.  Nodes with
 * the icon flag set can additionally show a scaled preview of their inner
 * graph, and clicks on the icon label are handled by an editor that
 * regroups the node in its hierarchy.
 */
public class NodePainter implements GenericNodeRealizer.PaintLayer,
                                    GenericNodeRealizer.PortFinder,
                                    GenericNodeRealizer.ConfigurationListener,
                                    GenericNodeRealizer.ContainsHandler {
    /**
     * default style, used to detect labels that were not configured yet
     */
    private final static NodeLabel defaultStyle =
      new ResizableNode().getLabel();
    private boolean iconsEnabled = true;
    /**
     * whether nodes with the icon flag paint a preview of their inner graph
     */
    private boolean selected;
    /**
     * label used to paint the state icon
     */
    private NodeLabel style;
    /**
     * Icon to show when the node's icon flag is set.
     */
    private Icon expandedIcon = GroupNode.DEFAULT_CLOSED_ICON;

    /**
     * Icon to show when the node's icon flag is not set.
     */
    private Icon collapsedIcon = GroupNode.DEFAULT_OPEN_ICON;

    /**
     * painter being wrapped
     */
    private final GenericNodeRealizer.PaintLayer delegate;

    /**
     * Without an explicit painter, the plain node shape painter is wrapped.
     */
    public NodePainter() {
        this(new NodeShape());
    }

    public NodePainter(final GenericNodeRealizer.PaintLayer p) { this.delegate = p; }

    /**
     * Order matters: the wrapped painter draws first, the preview goes over it, and the icon label
     * comes last so it stays on top of both.
     */
    public void paintBefore(final Figure child, final Graphics2D gfx) {
        delegate.paintBefore(child, gfx);
        if (child instanceof ResizableNode) {
            final ResizableNode node = (ResizableNode) child;

            if (node.isShowIcon() && selected) { paintIcon(child, gfx); }
        }

        getStyle(child).paint(gfx);
    }

    public void paintAfter(final Figure child, final Graphics2D gfx) {
        delegate.paintAfter(child, gfx);
        // The icon label is painted again after the wrapped painter's second pass, so it stays on
        // top of whatever that pass draws.
        getStyle(child).paint(gfx);
    }

    /**
     * Paints an icon representation for this node.  This default implementation
     * paints a reduced representation of this node's inner graph.
     */
    protected void paintIcon(final Figure child, final Graphics2D gfx) {
        if (!(child instanceof ResizableNode)) return;

        final ResizableNode node = (ResizableNode) child;
        final Node diagramNode = node.getDiagram();
        // Nothing is drawn unless the diagram node's graph has an AreaIndex that contains the
        // node; graphOf then gives the inner graph to preview.
        final AreaIndex r = lookupRenderer(diagramNode.getGraph());

        if (r == null) return;
        if (!r.containsNode(diagramNode)) return;

        final ViewGraph
            graph = (ViewGraph) r.graphOf(diagramNode);
        // The preview area is the node box minus its margins, and x, y are the centre of that
        // area. For example, a 100 by 60 node at left 10, top 20 with margins of 5 gives w 90, h
        // 50, x 60 and y 50.
        final Insets margin = node.getMargin();
        double h = node.getHeight() - margin.top - margin.bottom;
        double w = node.getWidth() - margin.left - margin.right;
        double y = node.getTop() + margin.top + h * 0.5;
        double x = node.getLeft() + margin.left + w * 0.5;

        if (node.getLabelCount() > 0) {
            final NodeLabel label = node.getLabel();

            // keep the preview clear of the label, depending on placement and position
            if (label.isPlaced()) {
                // Only placement 1 changes the area. Positions 101, 119 and 120 take the label gap
                // off the height and move the centre up by half a gap; 102, 117 and 118 move it
                // down instead. Positions 115 and 116 take the spacing off the width and shift the
                // centre right or left. With h 50 and gap 10, position 101 gives h 40 and moves y
                // up by 5.
                switch (label.getPlacement()) {
                  case 1:
                    switch (label.getPosition()) {
                      case 101:
                      case 119:
                      case 120:
                       h -= label.getGap();
                       y -= label.getGap() * 0.5;
                       break;

                      case 102:
                      case 117:
                      case 118:
                       h -= label.getGap();
                       y += label.getGap() * 0.5;
                       break;

                      case 115:
                       w -= label.getSpacing();
                       x += label.getSpacing() * 0.5;
                       break;

                      case 116:
                       w -= label.getSpacing();
                       x -= label.getSpacing() * 0.5;
                       break;
                    }

                    break;

                  default:
                    ;
                }
            }
        }

        // Areas of 5 units or less in either direction are skipped, which also avoids scaling into
        // a negative or tiny box.
        if (w <= 5 || h <= 5) return;

        // The current transform is saved so the translate and scale calls below can be undone at
        // the end. Otherwise they would also apply to the icon label that paintBefore paints next.
        final AffineTransform oldNodeWorld = gfx.getTransform();
        double pass0Scale, scale;
        gfx.translate(x, y);

        final Rectangle box;
        box = graph.getGraphBounds();
        // One uniform factor fits the whole inner graph into the area without distortion. For a 90
        // by 50 area and a 300 by 100 graph, the factor is min(0.3, 0.5) = 0.3. The next translate
        // puts the graph centre on the origin, which is already the area centre.
        pass0Scale = scale = Math.min(w / box.getWidth(), h / box.getHeight());
        gfx.scale(pass0Scale, pass0Scale);
        gfx.translate(-box.getCenterX(), -box.getCenterY());

        // The detail check uses the on-screen factor, so the preview factor is multiplied by the
        // existing horizontal scale; at a view scale of 2, the 0.3 above becomes 0.6.
        scale *= oldNodeWorld.getScaleX();

        final Double
            detailThreshold = (Double) gfx.getRenderingHint(RenderHintKeys.doubleKey);
        final LayeredRenderer renderer = new LayeredRenderer();

        // Without a threshold hint the graph is always painted fully. Otherwise, a factor above
        // the threshold paints fully, one above a quarter of it uses paintInverse, and anything
        // smaller draws nothing. With threshold 1, a factor of 0.6 takes the paintInverse path and
        // 0.2 draws nothing.
        if (detailThreshold == null || scale > detailThreshold.doubleValue())
            renderer.paint(gfx, graph);
        else if (4 * scale > detailThreshold.doubleValue())
            renderer.paintInverse(gfx, graph);

        gfx.setTransform(oldNodeWorld);
    }

    public Icon getExpandedIcon() { return expandedIcon; }

    public void setExpandedIcon(final Icon value) { expandedIcon = value; }

    public Icon getCollapsedIcon() { return collapsedIcon; }

    public void setCollapsedIcon(final Icon value) { collapsedIcon = value; }

    public void setIconsEnabled(final boolean value) { iconsEnabled = value; }

    public boolean getIconsEnabled() { return iconsEnabled; }

    /**
     * returns the label that is used to paint the button style collapsed/expand
     */
    protected NodeLabel getStyle(final Figure child) {
        // The label is created once, on first use, with position 117 and inset 1, and is then
        // reused for every figure.
        if (style == null) {
            style = new NodeLabel();
            style.setPosition((byte) 117);
            style.setInset(1);
        }

        // The icon is swapped only when it differs: resizable nodes with the flag show
        // expandedIcon and those without show collapsedIcon. Other figures keep whatever icon the
        // label last had.
        if (child instanceof ResizableNode) {
            if (((ResizableNode) child).isShowIcon()) {
                if (style.getIcon() != expandedIcon)
                    style.setIcon(expandedIcon);
            } else if (style.getIcon() != collapsedIcon)
                style.setIcon(collapsedIcon);

        }

        // Every figure, resizable or not, becomes the label's parent box.
        style.setParentBox(child);

        return style;
    }

    /**
     * Gets the specified graph's AreaIndex, if any.
     */
    protected AreaIndex lookupRenderer(final Graph g) {
        // Protected hook so subclasses can supply a different index lookup. paintIcon uses it,
        // while the editor in findPort calls AreaIndex.forGraph directly.
        return AreaIndex.forGraph(g);
    }

    public boolean getSelected() { return selected; }

    public void setSelected(final boolean value) { selected = value; }

    /**
     * Returns an editor for clicks on the icon label of a ResizableNode,
     * or null if the point misses that label.
     */
    public Bend findPort(final Figure child, final Graph2DView view,
                         final double x, final double y,
                         final HitContext hits) {
        // The label test runs first because getStyle also points the shared label at this figure;
        // both checks must pass before an editor is created.
        if (!getStyle(child).contains(x, y)) return null;
        if (!(child instanceof ResizableNode)) return null;

        return new BendHandler() {
                // Used when the index contains the node. With a null node it gathers the selected
                // nodes the index contains, otherwise just the given node. It then detaches each
                // one through the index and shifts that node's inner graph by how far the node was
                // displaced.
                protected void moveWithBends(final Node node,
                                             final AreaIndex r) {
                    final ViewGraph graph = view.getGraph();
                    final double ox = graph.getNodeCenterX(node);
                    final double oy = graph.getNodeCenterY(node);
                    final NodeList toMove = new NodeList();

                    if (node == null) { // collect current selection
                        NodeIterator it = graph.getSelectedNodes();

                        while (it.valid()) {
                            Node n = it.current();

                            if (r.containsNode(n)) toMove.add(n);

                            it.advance();
                        }
                    } else
                        toMove.add(node);

                    // beginUpdate and endUpdate bracket every detach and move, so they form one
                    // update.
                    graph.beginUpdate();

                    NodeIterator it = toMove.nodes();

                    while (it.valid()) {
                        ViewGraph moveGraph =
                            (ViewGraph) r.graphOf(it.current());
                        final Point
                            location = graph.getNodeLocation(it.current());

                        // the stored location determines the translation to apply to
                        // the moved nodes
                        r.detach(it.current());

                        // The location is read before detach and the bounds after it, so their
                        // difference is how far detaching displaced the node. A location of (100,
                        // 50) and new bounds at (120, 40) shift the inner graph's nodes by (-20,
                        // 10).
                        final Rectangle2D.Double
                            c = graph.nodeRealizerOf(it.current()).getBounds();

                        BendUtil.moveNodes(graph,
                                           new NodeList(moveGraph.getNodes()).nodes(),
                                           location.x - c.x,
                                           location.y - c.y);

                        it.advance();
                    }

                    graph.endUpdate();
                    // Clearing and then reselecting the handled nodes leaves exactly those nodes
                    // selected.
                    graph.clearSelection();

                    it = toMove.nodes();

                    while (it.valid()) {
                        // reselect
                        graph.setNodeSelected(it.current(), true);
                        it.advance();
                    }

                    // reset node offsets only if we have moved this node
                    if (node != null
                            && (ox != graph.getNodeCenterX(node)
                            || oy != graph.getNodeCenterY(node))) {
                        // The edge offsets are reset only when the node's centre actually changed:
                        // incoming edges get a zero end offset and outgoing edges a zero start
                        // offset. A node that did not move keeps its offsets.
                        EdgeCursor ec = node.inEdges();

                        while (ec.valid()) {
                            graph.setEdgeEndOffset(ec.currentEdge(),
                                                          Point.ZERO);
                            ec.advance();
                        }

                        ec = node.outEdges();

                        while (ec.valid()) {
                            graph.setEdgeStartOffset(ec.currentEdge(),
                                                        Point.ZERO);
                            ec.advance();
                        }
                    }

                    graph.disposePainters();
                }

                // Used when the index does not contain the node. With a null node it gathers the
                // selected nodes the index shows at depth 0, otherwise the given node. It
                // refreshes each one through the index in one update, then handles selection and
                // edge offsets as moveWithBends does.
                protected void moveWithoutBends(final Node node,
                                                final AreaIndex r) {
                    final ViewGraph graph = view.getGraph();
                    final double ox = graph.getNodeCenterX(node);
                    final double oy = graph.getNodeCenterY(node);
                    final NodeList toMove = new NodeList();

                    if (node == null) { // collect current selection
                        NodeIterator it = graph.getSelectedNodes();

                        while (it.valid()) {
                            Node n = it.current();

                            if (r.isShown(n) && r.depthOf(n) == 0) // top-level root node
                                toMove.add(n);

                            it.advance();
                        }
                    } else
                        toMove.add(node);

                    graph.beginUpdate();

                    NodeIterator it = toMove.nodes();

                    while (it.valid()) {
                        r.refresh(it.current());
                        it.advance();
                    }

                    graph.endUpdate();
                    graph.clearSelection();

                    it = toMove.nodes();

                    while (it.valid()) {
                        // reselect
                        graph.setNodeSelected(it.current(), true);
                        it.advance();
                    }

                    // reset node offsets only if we have moved this node
                    if (node != null
                            && (ox != graph.getNodeCenterX(node)
                            || oy != graph.getNodeCenterY(node))) {
                        EdgeCursor ec = node.inEdges();

                        while (ec.valid()) {
                            graph.setEdgeEndOffset(ec.currentEdge(),
                                                          Point.ZERO);
                            ec.advance();
                        }

                        ec = node.outEdges();

                        while (ec.valid()) {
                            graph.setEdgeStartOffset(ec.currentEdge(),
                                                        Point.ZERO);
                            ec.advance();
                        }
                    }

                    graph.disposePainters();
                }

                // Only pointer events inside the icon label are accepted, measured against the
                // label as placed for this child.
                public boolean accepts(final PointerEvent e) {
                    if (!NodePainter.this.getStyle(child).contains(e.getX(), e.getY()))
                        return false;

                    return true;
                }

                public void handle(final PointerEvent e) {
                    if (NodePainter.this.getStyle(child).contains(e.getX(), e.getY())) {
                        // Only event id 500 inside the label acts; other ids inside it are
                        // ignored, and any event outside the label cancels the editor.
                        if (e.getId() == 500) {
                            final AreaIndex r =
                                AreaIndex.forGraph(view.getGraph());

                            if (r == null) return;

                            final Node
                                node = child.getDiagram();

                            // The index picks the path: a node it contains is detached with
                            // moveWithBends, any other node is refreshed with moveWithoutBends.
                            if (r.containsNode(node))
                                moveWithBends(node, r);
                            else
                                moveWithoutBends(node, r);
                        }
                    } else // cancel
                        cancel();
                }
        };
    }

    /**
     * Applies default settings to the label of a {@link ResizableNode}
     * whose label still has the default style.
     */
    public void onConfigurationChange(final Figure child) {
        if (child instanceof ResizableNode) {
            NodeLabel label = ((ResizableNode) child).getLabel();

            // The defaults are applied only while every property still matches the untouched
            // default label, so a label changed in any way is left alone. They set position 102,
            // font size 16, dark gray text on white, alignment 2, placement 1 and no inset.
            if (label != null && isDefaultStyle(label)) {
                label.setPosition((byte) 102);
                label.setFontSize(16);
                label.setTextColor(Color.darkGray);
                label.setBackground(Color.white);
                label.setAlignment((byte) 2);
                label.setPlacement((byte) 1);
                label.setInset(0);
            }
        }
    }

    private boolean isDefaultStyle(final NodeLabel label) {
        // The non-short-circuit & evaluates every comparison even after a mismatch, and the result
        // is true only when all of them hold. Model, value and user object are compared by class
        // only, so two values of the same class match even when they differ.
        return defaultStyle.getAlignment() == label.getAlignment()
            & defaultStyle.getVerticalAlignment() == label.getVerticalAlignment()
            & sameValue(defaultStyle.getFont(), label.getFont(), false)
            & sameValue(defaultStyle.getBounds(),
                             label.getBounds(),
                             false)
            & sameValue(defaultStyle.getForeground(),
                             label.getForeground(),
                             false)
            & defaultStyle.getOrientation() == label.getOrientation()
            & defaultStyle.isWrapped() == label.isWrapped()
            & defaultStyle.getInset() == label.getInset()
            & sameValue(defaultStyle.getTextFont(),
                             label.getTextFont(),
                             false)
            & defaultStyle.getGap() == label.getGap()
            & defaultStyle.getLineSpacing() == label.getLineSpacing()
            & sameValue(defaultStyle.getIcon(), label.getIcon(), false)
            & sameValue(defaultStyle.getToolTip(),
                             label.getToolTip(),
                             false)
            & defaultStyle.isEditable() == label.isEditable()
            & sameValue(defaultStyle.getLayout(),
                             label.getLayout(),
                             false)
            & sameValue(defaultStyle.getModel(),
                             label.getModel(),
                             true)
            & sameValue(defaultStyle.getMargins(),
                             label.getMargins(),
                             false)
            & sameValue(defaultStyle.getAbsolutePosition(),
                             label.getAbsolutePosition(),
                             false)
            & defaultStyle.getPlacement() == label.getPlacement()
            & sameValue(defaultStyle.getValue(), label.getValue(), true)
            & defaultStyle.getBorderWidth() == label.getBorderWidth()
            & defaultStyle.getBorderStyle() == label.getBorderStyle()
            & defaultStyle.getPosition() == label.getPosition()
            & defaultStyle.getMaxWidth() == label.getMaxWidth()
            & sameValue(defaultStyle.getTextColor(),
                             label.getTextColor(),
                             false)
            & sameValue(defaultStyle.getFillColor(),
                             label.getFillColor(),
                             false)
            & sameValue(defaultStyle.getBorder(),
                             label.getBorder(),
                             false)
            & sameValue(defaultStyle.getUserObject(),
                             label.getUserObject(),
                             true)
            & defaultStyle.getAnchor() == label.getAnchor()
            & defaultStyle.getSpacing() == label.getSpacing();
    }

    /**
     * With compareClass set, each non-null argument is first replaced by its class. Null matches
     * only null; otherwise equals decides, so two distinct Integer objects holding 3 match, while
     * 3 and 4 do not.
     */
    private static boolean sameValue(Object a, Object b, boolean compareClass) {
        if (compareClass) {
            if (a != null) a = a.getClass();

            if (b != null) b = b.getClass();
        }

        return (a == b) || (a != null && a.equals(b));
    }

    public boolean containsPointAt(final Figure child, final double x, final double y) {
        // If the wrapped painter can hit test, its answer is used; otherwise the figure's box
        // counts as a hit, its edges included. A miss still falls through to the figure's label,
        // so a click on a label outside the box also hits.
        if (delegate instanceof GenericNodeRealizer.ContainsHandler) {
            if (((GenericNodeRealizer.ContainsHandler) delegate).containsPointAt(child, x, y))
                return true;
        } else if (x >= child.getLeft() && x <= child.getLeft() + child.getWidth()
                && y >= child.getTop() && y <= child.getTop() + child.getHeight()) return true;

        if (child.getLabel().contains(x, y)) return true;

        return false;
    }
}
