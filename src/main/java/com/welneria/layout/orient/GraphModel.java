/*
 * Adds geometry to the graph: node boxes and edge routes are read and written through the abstract
 * getNodeGeometry and getEdgeGeometry, and every other method here derives from those two. Node
 * helpers compute centers, sizes and locations from the Bounds object and write changes back into
 * it. Edge endpoints are kept as offsets from the source and target node centers, so an endpoint
 * follows its node when the node moves, and absolute points are computed on demand. A full edge
 * path is the source point, then the bend points, then the target point. getBounds2 combines node
 * boxes and bends into one integer rectangle.
 */
package com.welneria.layout.orient;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.geom.BendList;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.geom.PointCursor;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Graph whose nodes and edges carry the geometry used by the layout algorithms.
 */
public abstract class GraphModel extends Graph implements GraphGeometry {

    public GraphModel() {
        super();
    }

    /**
     * Copies every node of the given model by handing its node iterator to the two-argument
     * constructor.
     */
    public GraphModel(GraphModel model) {
        this(model, model.nodeIterator());
    }

    public GraphModel(GraphModel g, PathCursor nodes) {
        super(g, nodes);
    }

    public abstract Bounds getNodeGeometry(Node2 node);

    public abstract EdgeGeometry getEdgeGeometry(Edge node);

    public abstract PlotContext[] getNodeContexts(Node2 node);

    public abstract ContourContext[] getEdgeContexts(Edge edge);

    public abstract Node2 getNodeOf(PlotContext context);

    public abstract Edge getEdgeOf(ContourContext context);

    /**
     * The Object overloads cast and delegate to the typed abstract methods; an argument of another
     * type raises ClassCastException.
     */
    public Bounds getNodeGeometry(Object node) {
        return getNodeGeometry((Node2) node);
    }

    public EdgeGeometry getEdgeGeometry(Object edge) {
        return getEdgeGeometry((Edge) edge);
    }

    public PlotContext[] getNodeContexts(Object node) {
        return getNodeContexts((Node2) node);
    }

    public ContourContext[] getEdgeContexts(Object edge) {
        return getEdgeContexts((Edge) edge);
    }

    /**
     * The center is the left edge plus half the width, e.g. x 10 and width 40 give 30; getCenterY
     * works the same way on the vertical axis.
     */
    public double getCenterX(Node2 node) {
        Bounds bounds = getNodeGeometry(node);
        return bounds.getX() + bounds.getWidth() / 2.0d;
    }

    public double getCenterY(Node2 node) {
        Bounds bounds = getNodeGeometry(node);
        return bounds.getY() + bounds.getHeight() / 2.0d;
    }

    public Point3 getCenter(Node2 node) {
        return new Point3(getCenterX(node),
                getCenterY(node));
    }

    public double getX(Node2 node) {
        Bounds bounds = getNodeGeometry(node);
        return bounds.getX();
    }

    public double getY(Node2 node) {
        Bounds bounds = getNodeGeometry(node);
        return bounds.getY();
    }

    public Point3 getLocation(Node2 node) {
        Bounds bounds = getNodeGeometry(node);
        return new Point3(bounds.getX(), bounds.getY());
    }

    public double getWidth(Node2 node) {
        Bounds bounds = getNodeGeometry(node);
        return bounds.getWidth();
    }

    public double getHeight(Node2 node) {
        Bounds bounds = getNodeGeometry(node);
        return bounds.getHeight();
    }

    /**
     * Aliases for getWidth and getHeight.
     */
    public double nodeWidth(Node2 node) {
        return getWidth(node);
    }

    public double nodeHeight(Node2 node) {
        return getHeight(node);
    }

    public Point2 getSize(Node2 node) {
        return new Point2(getWidth(node), getHeight(node));
    }

    /**
     * Combines the current top-left location and size into one EdgeCost box; later node changes do
     * not update it.
     */
    public EdgeCost getBounds(Node2 node) {
        return new EdgeCost(getLocation(node), getSize(node));
    }

    public void setNodeCenter(Node2 node, Point3 point) {
        setNodeCenterXY(node, point.getX(), point.getY());
    }

    /**
     * Converts the wanted center to a top-left corner using the node's current size, so a size
     * change must come before the center is set; e.g. center (50, 20) with size 40 x 10 puts the
     * corner at (30, 15).
     */
    public void setNodeCenterXY(Node2 node, double x, double y) {
        Bounds bounds = getNodeGeometry(node);
        bounds.setLocation(x - bounds.getWidth() / 2d,
                y - bounds.getHeight() / 2d);
    }

    /**
     * Keeps the top-left location, so the node's center shifts when its size changes.
     */
    public void setNodeSize(Node2 node, double width, double height) {
        Bounds bounds = getNodeGeometry(node);
        bounds.setSize(width, height);
    }

    public void setNodeSize(Node2 node, Point2 size) {
        setNodeSize(node, size.getWidth(), size.getHeight());
    }

    public void setNodeLocation(Node2 node, double x, double y) {
        Bounds bounds = getNodeGeometry(node);
        bounds.setLocation(x, y);
    }

    public void setNodeLocation(Node2 node, Point3 point) {
        setNodeLocation(node, point.getX(), point.getY());
    }

    /**
     * Shifts the corner by (dx, dy) and keeps the size.
     */
    public void translateNode(Node2 node, double dx, double dy) {
        Bounds bounds = getNodeGeometry(node);
        bounds.setLocation(bounds.getX() + dx,
                bounds.getY() + dy);
    }

    /**
     * Copies the geometry's stored points in index order; the source and target endpoints are not
     * among them.
     */
    public BendList getEdgeBendPoints(Edge node) {
        EdgeGeometry loop = getEdgeGeometry(node);
        Vector points = new Vector(loop.pointCount());
        for (int i = 0; i < loop.pointCount(); ++i) {
            points.addElement(loop.getPoint(i));
        }
        return new BendList(points);
    }

    public NodeList2 getBendPathList(Edge node) {
        EdgeGeometry loop = getEdgeGeometry(node);
        NodeList2 points = new NodeList2();
        for (int i = 0; i < loop.pointCount(); ++i) {
            points.add(loop.getPoint(i));
        }
        return points;
    }

    /**
     * Builds source point, bends, target point; the endpoints are derived from node centers plus
     * stored offsets, so they come out as absolute coordinates.
     */
    public BendList getEdgePath(Edge node) {
        Vector path = new Vector();
        path.addElement(getEdgeSourcePoint(node));
        PathCursor bpc = getEdgeBendPoints(node).cursor();
        while (bpc.hasNext()) {
            path.addElement(bpc.current());
            bpc.next();
        }
        path.addElement(getEdgeTargetPoint(node));
        return new BendList(path);
    }

    public NodeList2 getEdgePathList(Edge node) {
        NodeList2 path = new NodeList2();
        path.add(getEdgeSourcePoint(node));
        PathCursor bpc = getEdgeBendPoints(node).cursor();
        while (bpc.hasNext()) {
            path.add(bpc.current());
            bpc.next();
        }
        path.add(getEdgeTargetPoint(node));
        return path;
    }

    /**
     * Splits a full path: the first point becomes the source endpoint, the last becomes the target
     * endpoint and everything between becomes bend points, after the old bends are cleared. The
     * loop stops at the first element that is the same object as the list's end, so points are
     * compared by identity, not by value.
     */
    public void setEdgePath(Edge e, BendList bends) {
        EdgeGeometry loop = getEdgeGeometry(e);
        loop.clearPoints();
        PointCursor iter = bends.cursor();
        setEdgeSourcePoint(e, iter.point());
        Point3 last = bends.end();
        iter.next();
        while (iter.current() != last) {
            Point3 p = iter.point();
            loop.addPoint(p.getX(), p.getY());
            iter.next();
        }
        setEdgeTargetPoint(e, last);
    }

    /**
     * Same split as setEdgePath, for a NodeList2 whose elements must be Point3.
     */
    public void setEdgePathList(Edge e, NodeList2 bends) {
        EdgeGeometry loop = getEdgeGeometry(e);
        loop.clearPoints();
        PathCursor iter = bends.cursor();
        setEdgeSourcePoint(e, (Point3) iter.current());
        Point3 last = (Point3) bends.last();
        iter.next();
        while (iter.current() != last) {
            Point3 p = (Point3) iter.current();
            loop.addPoint(p.getX(), p.getY());
            iter.next();
        }
        setEdgeTargetPoint(e, last);
    }

    /**
     * Replaces all bends; unlike setEdgePath, every point in the list becomes a bend and the
     * endpoints are left untouched.
     */
    public void setEdgeBendPoints(Edge e, BendList bends) {
        EdgeGeometry loop = getEdgeGeometry(e);
        loop.clearPoints();
        PointCursor iter = bends.cursor();
        while (iter.hasNext()) {
            Point3 p = iter.point();
            loop.addPoint(p.getX(), p.getY());
            iter.next();
        }
    }

    /**
     * Walks the linked cells directly until the null successor; each cell value must be a Point3.
     */
    public void setEdgeBendPointsList(Edge e, NodeList2 bends) {
        EdgeGeometry loop = getEdgeGeometry(e);
        loop.clearPoints();
        for (ListCell cell = bends.firstCell(); cell != null; cell = cell.getNext()) {
            Point3 p = (Point3) cell.getValue();
            loop.addPoint(p.getX(), p.getY());
        }
    }

    public void setEdgeEndpoints(Edge edge, Point3 sourcePoint,
                                 Point3 targetPoint) {
        setEdgeSourcePoint(edge, sourcePoint);
        setEdgeTargetPoint(edge, targetPoint);
    }

    public Point3 getEdgeStartOffset(Edge e) {
        return getEdgeGeometry(e).getStartOffset();
    }

    public Point3 getEdgeEndOffset(Edge e) {
        return getEdgeGeometry(e).getEndOffset();
    }

    public void setEdgeStartOffset(Edge e, Point3 offset) {
        getEdgeGeometry(e).setStartOffset(offset);
    }

    public void setEdgeEndOffset(Edge e, Point3 offset) {
        getEdgeGeometry(e).setEndOffset(offset);
    }

    /**
     * Without a stored offset the endpoint is the source node center; otherwise it is center plus
     * offset, e.g. center (30, 20) and offset (5, -3) give (35, 17).
     */
    public Point3 getEdgeSourcePoint(Edge e) {
        EdgeGeometry loop = getEdgeGeometry(e);
        Point3 sp = loop.getStartOffset();
        if (sp == null) {
            return getCenter(e.getSource());
        } else {
            return new Point3(getCenterX(e.getSource()) + sp.getX(),
                    getCenterY(e.getSource()) + sp.getY());
        }
    }

    /**
     * Same rule as getEdgeSourcePoint, applied to the target node.
     */
    public Point3 getEdgeTargetPoint(Edge e) {
        EdgeGeometry loop = getEdgeGeometry(e);
        Point3 ep = loop.getEndOffset();
        if (ep == null) {
            return getCenter(e.getTarget());
        } else {
            return new Point3(getCenterX(e.getTarget()) + ep.getX(),
                    getCenterY(e.getTarget()) + ep.getY());
        }
    }

    /**
     * Stores the point as an offset from the current source center, so the node must be placed
     * first; afterwards the offset is no longer null.
     */
    public void setEdgeSourcePoint(Edge e, Point3 p) {
        Point3 sp = new Point3(p.getX() - getCenterX(e.getSource()),
                p.getY() - getCenterY(e.getSource()));
        EdgeGeometry geom = getEdgeGeometry(e);
        geom.setStartOffset(sp);
    }

    public void setEdgeTargetPoint(Edge e, Point3 p) {
        Point3 ep = new Point3(p.getX() - getCenterX(e.getTarget()),
                p.getY() - getCenterY(e.getTarget()));
        EdgeGeometry geom = getEdgeGeometry(e);
        geom.setEndOffset(ep);
    }

    public ArcList createArcList() {
        return new ArcList(edgeCursor());
    }

    /**
     * Starts from inverted extremes so the first value replaces them, then grows over every node
     * box and every bend point; edge endpoints are not included. E.g. one node at (10, 10) of size
     * 20 x 20 and a bend at (50, 5) give x1 10, y1 5, x2 50, y2 30, hence Rectangle(10, 5, 40,
     * 25).
     */
    public Rectangle getBounds2() {
        double x1 = Double.MAX_VALUE;
        double y1 = Double.MAX_VALUE;
        double y2 = -Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE;
        NodeIterator nodeCursor = nodeIterator();
        while (nodeCursor.hasNext()) {
            Point3 location = getLocation(nodeCursor.node());
            Point2 size = getSize(nodeCursor.node());
            x1 = Math.min(location.getX(), x1);
            y1 = Math.min(location.getY(), y1);
            x2 = Math.max(location.getX() + size.getWidth(), x2);
            y2 = Math.max(location.getY() + size.getHeight(), y2);
            nodeCursor.next();
        }
        EdgeCursor edgeCursor = edgeCursor();
        while (edgeCursor.hasNext()) {
            BendList loop = getEdgeBendPoints(edgeCursor.edge());
            PathCursor pc = loop.arcs();
            while (pc.hasNext()) {
                Point3 point = (Point3) pc.current();
                x1 = Math.min(point.getX(), x1);
                y1 = Math.min(point.getY(), y1);
                x2 = Math.max(point.getX(), x2);
                y2 = Math.max(point.getY(), y2);
                pc.next();
            }
            edgeCursor.next();
        }
        // Casting to int truncates each value toward zero.
        return new Rectangle((int) x1, (int) y1,
                (int) (x2 - x1),
                (int) (y2 - y1));
    }
}
