/*
 * Lets the user drag one end of an edge around a figure and, when dragging mode is on, onto
 * another figure. press hit-tests a port and records whether the source end (forward) or the
 * target end moves. It samples candidate points on that end's figure into route, and an Overlay
 * paints them. In dragging mode a separate Preview graph holds a copy of the edge running from an
 * invisible helper node to the other end, and the whole move sits inside a beginChange/endChange
 * pair. drag moves the end to the cursor, may switch the anchor and tracks the nearest candidate.
 * release or finish then snap the port, reconnect the edge through commitLink, copy the preview's
 * bends and clear the state.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.tree.AreaIndex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Moves one end of a link (edge). While the end is dragged, the candidate
 * points around the anchor figure are highlighted: the point nearest to the
 * cursor is filled green, the other ones red, or all of them gray when the
 * end cannot be placed on them.
 */
public class LinkTool extends EditMode {
    /**
     * The port being moved.
     */
    protected Port source;

    /**
     * The highlights displayed while the link is being dragged.
     */
    Overlay overlay;

    /**
     * The candidate points around the anchor figure.
     */
    protected NodeList2 route;

    /**
     * The figure to anchor the link to.
     */
    Figure anchor;

    /**
     * Edge model of the moved port, set by press; release and finish read it to turn routing back
     * on and to receive the preview's bends.
     */
    EdgeModel frame;
    /**
     * Defaults to true, so release delegates to finish and snaps to the nearest candidate.
     */
    private boolean enabled = true;
    /**
     * True when the moved port is its edge's source port, so the start point moves; false when the
     * end point moves.
     */
    private boolean forward;
    private boolean dragging;
    /**
     * Last cursor position from press or drag; refresh finishes the move here.
     */
    double startX;
    double startY;
    /**
     * Empty unless press ran in dragging mode; updateLink and finish choose between it and the
     * real graph by whether it is empty.
     */
    private Preview preview = new Preview();
    /**
     * Invisible 0.1-by-0.1 node placed 50 units below the press point, standing in for the moving
     * end inside the preview.
     */
    private Node2 helperNode;
    /**
     * Set only when press opened a change on the graph, so release or finish calls endChange once
     * and clears it.
     */
    private boolean moved;
    /**
     * Candidate nearest the cursor after the last drag; drawHandle compares each point to it with
     * equals to choose green.
     */
    private Point3 nearest;
    /**
     * Reused for every handle, so painting allocates no shape per point.
     */
    final private Ellipse2D handle = new Ellipse2D.Double();

    public LinkTool(ViewContext context) {
        super(context);

    }

    public LinkTool() {
    }

    /**
     * Indicates whether the moved end may be reconnected to the figure under
     * the cursor.
     * @return <code>true</code> if the end may change its figure;
     * <code>false</code> otherwise.
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Sets whether the moved end may be reconnected to the figure under the
     * cursor.
     * @param dragging <code>true</code> to let the end change its figure;
     * <code>false</code> otherwise.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Performs a hit test at the given position and remembers its result.
     * @param x The 'x' coordinate, in model units.
     * @param y The 'y' coordinate, in model units.
     * @return The hit test result.
     */
    protected Context2 hitTest(double x, double y) {
        Context2 h = new Context2(view, x, y, true, 0);
        setLastHit(h);
        return h;
    }

    /**
     * Starts moving the link end whose port is hit at the specified location
     * (in model units).
     */
    public void press(double x, double y) {
        // The hit port is the default; the loop replaces it with the first candidate that is the
        // target port of its own edge, so the target end is preferred where ports overlap.
        Context2 h = hitTest(x, y);
        if (h.isHit()) {
            Graph graph = currentGraph();
            setActive(true);
            source = h.getHitPort();
            PathCursor it = h.getCandidates();
            while (it.hasNext()) {
                Port candidate = (Port) it.next();
                if (candidate == candidate.getEdgeModel().getTargetPort()) {
                    source = candidate;
                    break;
                }
                it.advance();
            }
            this.startX = x;
            this.startY = y;
            frame = source.getEdgeModel();
            Edge l = frame.getEdge();
            moved = false;
            this.preview.clear();
            // Local copy shadows the field and fixes the mode for the rest of this press.
            boolean dragging = isDragging();
            if (dragging) {
                // A change is opened only in dragging mode, and moved records it so the matching
                // endChange runs exactly once.
                graph.beginChange();
                moved = true;
                this.view.addPaintable(this.preview);
            }
            graph.notifyEdgesRemoving(new ArcList(l).toEdgeList());
            frame = source.getEdgeModel();
            if (source == frame.getSourcePort()) {
                this.forward = true;
                this.anchor = frame.getSourceFigure();
                if (dragging) {
                    // The helper node becomes the preview source and the other end, through
                    // resolveTarget, the target. A zero source offset puts that end at the helper,
                    // as finish measures offsets from a figure's center.
                    helperNode = this.preview.createNodeFromRealizer(createNode(x, y+50));
                    Node2 node = preview.createNodeFromRealizer(resolveTarget(frame.getTargetFigure()));
                    Edge edge = preview.createEdgeWithRealizer(helperNode, node, innerFrame(frame));
                    this.preview.edgeRealizerOf(edge).getSourcePort().setOffset(0, 0);
                }
            } else {
                this.forward = false;
                this.anchor = frame.getTargetFigure();
                if (dragging) {
                    // Mirror of the forward case: the resolved source figure is the preview source
                    // and the helper node is its target.
                    Node2 node = preview.createNodeFromRealizer(resolveTarget(frame.getSourceFigure()));
                    helperNode = this.preview.createNodeFromRealizer(createNode(x, y+50));
                    Edge edge = preview.createEdgeWithRealizer(node, helperNode, innerFrame(frame));
                    this.preview.edgeRealizerOf(edge).getTargetPort().setOffset(0, 0);
                }
            }
            // Candidates surround the figure at the moving end, the end that may be reconnected.
            rebuildRoute(this.anchor, l);
            graph.clearSelection();
            frame.setMoving(true);
            // While the preview stands in, routing on the real edge is off; release and finish
            // turn it on again.
            frame.setRoutingEnabled(!dragging);
            this.view.setPaintMode(1);
            view.setCursor(getHandCursor());
        } else {
            reset();
        }
    }

    protected EdgeModel innerFrame(EdgeModel frame) {
        return frame.getInner();
    }

    protected Figure resolveTarget(Figure figure) {
        return figure.getParentFigure();
    }

    protected Figure createNode(double x, double y) {
        NodeRealizer realizer = new NodeRealizer();
        realizer.setSize(.1, .1);
        realizer.setVisible(false);
        realizer.setLocation(x, y);
        realizer.setStatus((byte) 0);
        return realizer;
    }

    private void rebuildRoute(Figure anchor, Edge l) {
        view.getGraph();
        if (this.overlay != null) {
            view.removePaintable(this.overlay);
        }
        // A zero or negative sample distance from the view falls back to 20 units between
        // candidates.
        double dist = view.getSampleDistance();
        if (dist <= 0) {
            dist = 20;
        }
        this.route = computeRoute(anchor.getDiagram(), l, dist);
        // The region starts as the anchor's bounds grown by 10 on each side; an anchor at (100,50)
        // sized 40x30 gives (90,40,60,50). The loop then adds a 20-by-20 box around each point.
        Rectangle2D.Double region = new Rectangle2D.Double(anchor.getLeft()-10, anchor.getTop()-10, anchor.getWidth()+20, anchor.getHeight()+20);
        PathCursor it = this.route.cursor();
        while (it.hasNext()) {
            Point3 point = (Point3) it.next();
            region.add(new Rectangle2D.Double(point.x-10, point.y-10, 20, 20));
            it.advance();
        }
        this.overlay = new Overlay(this.route, region, anchor.getDiagram(), l);
        this.view.addPaintable(this.overlay);
        this.view.repaint();
    }

    /**
     * Subclasses may supply other candidate points; by default the perimeter of the anchor node's
     * realizer is sampled at the given spacing.
     */
    protected NodeList2 computeRoute(Node2 node, Edge l, double dist) {
        return view.getGraph().nodeRealizerOf(node).samplePerimeter(dist);
    }

    /**
     * With no port from press, nothing happens. Otherwise, in dragging mode, a node under the
     * cursor that is not the anchor's node becomes the new anchor. Outside that mode, candidates
     * are rebuilt around the same anchor on every call.
     */
    public void drag(double x, double y) {
        if (this.source == null) {
            return;
        }
        if (isDragging()) {
            Node2 node = pointAt(x, y);
            if (node != null && node != this.anchor.getDiagram()) {
                this.anchor = view.getGraph().nodeRealizerOf(node);
                // The old bounds are read before rebuildRoute replaces the overlay, so the
                // repainted region covers both the vacated and the new highlights.
                Rectangle region = this.overlay.getBounds();
                rebuildRoute(this.anchor, this.source.getEdgeModel().getEdge());
                region.add(this.overlay.getBounds());
                view.repaintRegion(region.getX(), region.getY(), region.getWidth(), region.getHeight());
            }
        } else {
            rebuildRoute(this.anchor, this.source.getEdgeModel().getEdge());
        }
        this.startX = x;
        this.startY = y;
        updateLink(x, y);
        updateNearest(x, y);
        view.repaint();
    }

    /**
     * Linear scan for the smallest distance; strict less-than keeps the first of equally near
     * points, and an empty route leaves nearest null.
     */
    private void updateNearest(double x, double y) {
        Point3 src = new Point3(x, y);
        this.nearest = null;
        double mind = Double.MAX_VALUE;
        PathCursor it = this.route.cursor();
        while (it.hasNext()) {
            Point3 pt = (Point3) it.next();
            double d = Point3.distance(src, pt);
            if (d < mind) {
                mind = d;
                nearest = pt;
            }
            it.advance();
        }
    }

    protected Node2 pointAt(double x, double y) {
        // The moving end's current figure is tested first, so a point inside it returns the edge's
        // current end node before any hit test runs.
        if (this.forward) {
            if (source.getEdgeModel().getSourceFigure().contains(x, y)) {
                return source.getEdgeModel().getEdge().getSourceNode();
            }
        } else {
            if (source.getEdgeModel().getTargetFigure().contains(x, y)) {
                return source.getEdgeModel().getEdge().getTargetNode();
            }
        }
        return hitAt(x, y).getHitNode();
    }

    protected Context2 hitAt(double x, double y) {
        return hitTest(x, y, 4, true);
    }

    /**
     * Updates the link based on a probe point (mouse cursor).
     */
    protected void updateLink(double x, double y) {
        Graph graph;
        EdgeModel link;
        // A non-empty preview means the preview edge follows the cursor; otherwise the real edge
        // of the moved port does.
        if (this.preview.isEmpty()) {
            graph = currentGraph();
            link = this.source.getEdgeModel();
        } else {
            graph = this.preview;
            link = this.preview.edgeRealizerOf(this.preview.currentEdge());
        }
        if (this.forward) {
            graph.setEdgeStartPoint(link.getEdge(), new Point3(x, y));
        } else {
            graph.setEdgeEndPoint(link.getEdge(), new Point3(x, y));
        }
        // EdgeUpdater adjusts the edge further only when the cost function accepts it.
        if (isConstrained(link.getEdge())) {
            EdgeUpdater.update(view, link, x, y, forward);
        }
    }

    protected boolean isConstrained(Edge edge) {
        // An absent cost function under COST_FUNCTION means no edge is constrained.
        CostFunction fn = currentGraph().getCostFunction(GraphKeys.COST_FUNCTION);
        return fn != null && fn.accepts(edge);
    }

    /**
     * Finishes moving the link end at a given location.
     */
    public void release(double x, double y) {
        if (enabled) {
            finish(x, y);
        } else {
            if (source != null) {
                commitLink();
                view.setCursor(getDefaultCursor());
                view.setPaintMode(0);
                view.removePaintable(this.overlay);
                if (!this.preview.isEmpty()) {
                    view.removePaintable(this.preview);
                    this.preview.clear();
                }
                // The preview was cleared just above, so this moves the real edge's end to the
                // release point without snapping.
                updateLink(x, y);
                setActive(false);
                currentGraph().disposePainters();
            }
            // frame is set by a press; when no press has set it there is no routing to re-enable.
            if (frame != null) {
                frame.setRoutingEnabled(true);
            }
            // Closes the change that press opened in dragging mode.
            if (moved) {
                currentGraph().endChange();
                moved = false;
            }
            reset();
        }
    }

    /**
     * Acts only in dragging mode and leaves the edge unchanged while the anchor is still the
     * figure at the moving end. Otherwise the moving end is reconnected to the anchor's node,
     * keeping the other end. A tracked edge is untracked and tracked again with the new end,
     * unless the remembered other end equals the current one.
     */
    private void commitLink() {
        if (!isDragging()) {
            return;
        }
        Graph graph = currentGraph();
        AreaIndex iz = graph.getHierarchy();
        Edge link = source.getEdgeModel().getEdge();
        if (forward) {
            if (source.getEdgeModel().getSourceFigure() == anchor) {
                return;
            }
            Node2 node = anchor.getDiagram();
            Node2 target = link.getTargetNode();
            if (iz != null && iz.isTracked(link)) {
                // remember the tracked end, reconnect, then track the edge again
                Node2 tail = iz.getTrackedTarget(link);
                graph.reconnectEdge(link, node, target);
                iz.untrack(link);
                if (tail != target) {
                    iz.track(link, node, tail);
                }
            } else {
                graph.reconnectEdge(link, node, target);
            }
        } else {
            if (source.getEdgeModel().getTargetFigure() == anchor) {
                return;
            }
            Node2 node = anchor.getDiagram();
            // This local shadows the port field within this branch.
            Node2 source = link.getSourceNode();
            if (iz != null && iz.isTracked(link)) {
                // remember the tracked end, reconnect, then track the edge again
                Node2 head = iz.getTrackedSource(link);
                graph.reconnectEdge(link, source, node);
                iz.untrack(link);
                if (head != source) {
                    iz.track(link, head, node);
                }
            } else {
                graph.reconnectEdge(link, source, node);
            }
        }
    }

    protected void drawHandle(Graphics2D offscreen, Point3 point, Node2 source, Edge link) {
        // Handles count as enabled when snapping is on or POINT_MODE is not allowed; otherwise all
        // are gray.
        drawHandle(offscreen, point, source, link, isEnabled() || !isAllowed(POINT_MODE), point.equals(nearest));
    }

    protected void drawHandle(Graphics2D offscreen, Point3 point, Node2 source, Edge link, boolean enabled, boolean nearest) {
        if (enabled) {
            if (nearest) {
                offscreen.setColor(Color.green);
            } else {
                offscreen.setColor(Color.red);
            }
        } else {
            offscreen.setColor(Color.gray);
        }
        // A 6-unit circle centered on the point, filled, then outlined in black.
        handle.setFrame(point.getX() - 3, point.getY() - 3, 6, 6);
        offscreen.fill(handle);
        offscreen.setColor(Color.black);
        offscreen.draw(handle);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether a release snaps the link end to the nearest candidate point.
     *
     * @param flag <code>false</code> to keep the end where it is released.
     */
    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    /**
     * If the tool is active, the move is finished at the last known position.
     */
    public void refresh() throws UnsupportedOperationException {
        if (isActive()) {
            finish(startX, startY);
        }
    }

    /**
     * The preview is itself a graph; painting draws only its current edge.
     */
    static class Preview extends Graph implements Paintable {

        public void paint(Graphics2D gr) {
            this.edgeRealizerOf(currentEdge()).paint(gr);
        }

        @Override
        public Rectangle getBounds() {
            return getBounds2();
        }
    }

    /**
     * Draws one handle per candidate and reports the area precomputed by rebuildRoute, so repaints
     * cover every highlight.
     */
    class Overlay implements Paintable {

        NodeList2 route;
        Rectangle2D area;
        Edge edge;
        Node2 anchor;

        Overlay(NodeList2 route, Rectangle2D area, Node2 anchor, Edge edge) {
            this.route = route;
            this.area = area;
            this.anchor = anchor;
            this.edge = edge;
        }

        public void paint(Graphics2D offscreen) {
            PathCursor it = this.route.cursor();
            while (it.hasNext()) {
                Point3 point = (Point3) it.next();
                drawHandle(offscreen, point, this.anchor, this.edge);
                it.advance();
            }
        }

        public Rectangle getBounds() {
            return area.getBounds();
        }
    }

    /**
     * Finishes the move at the given location, snapping the port to the
     * nearest candidate point.
     */
    public void finish(double x, double y) {
        if (source != null) {
            // The end first goes to the release point; the scan then picks the nearest candidate,
            // the first one on ties.
            updateLink(x, y);
            if (this.route != null) {
                Point3 src = new Point3(x, y);
                double mind = Double.MAX_VALUE;
                Point3 best = null;
                PathCursor it = this.route.cursor();
                while (it.hasNext()) {
                    Point3 pt = (Point3) it.next();
                    double d = Point3.distance(src, pt);
                    if (d < mind) {
                        mind = d;
                        best = pt;
                    }
                    it.advance();
                }
                if (best != null) {
                    // The offset is relative to the anchor's center: center (120,65) and best
                    // point (140,65) give offset (20,0).
                    source.setOffset(best.getX() - anchor.getCenterX(), best.getY() - anchor.getCenterY());
                    updateLink(best.getX(), best.getY());
                }
            }
            commitLink();
            if (!this.preview.isEmpty()) {
                // copy the bends of the preview edge onto the real edge
                EdgeModel link = this.preview.edgeRealizerOf(this.preview.currentEdge());
                // Preview bends overwrite the real bends index by index, appending when the real
                // edge has fewer; real bends past the preview's count stay.
                for (int i = 0; i < link.bendCount(); i++) {
                    Bend bend = link.getBend(i);
                    if (frame.bendCount() <= i) {
                        frame.appendBend(bend.getX(), bend.getY());
                    } else {
                        frame.getBend(i).setLocation(bend.getX(), bend.getY());
                    }
                }
                frame.setRoutingEnabled(true);
                view.removePaintable(this.preview);
                this.preview.clear();
            }
            view.setCursor(getDefaultCursor());
            view.setPaintMode(0);
            view.removePaintable(this.overlay);
            this.overlay = null;
            source = null;
            setActive(false);
            currentGraph().disposePainters();
        }
        // Runs even when no port is set, so any change opened by press is still closed.
        if (moved) {
            currentGraph().endChange();
            moved = false;
        }
        reset();
    }

    public Cursor getHandCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }

    public Cursor getDefaultCursor() {
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }
}
