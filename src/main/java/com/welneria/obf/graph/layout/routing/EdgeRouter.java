/*
 * Collects rectangles around a RoutingNode and turns chosen coordinates of them into range updates
 * on that node. Each rectangle is a RoutingBound of one or two points. addBound stores it only
 * once it has a first point, and later calls address it by its position in insertion order. The
 * add*Edge methods look a bound up by that index, optionally pad it by DEFAULT_SPACING, and pass
 * one coordinate together with the node's current min or max X to node.setRange. BoundPair stores
 * a default node's rectangle at index 0 and the routed node's at index 1; TargetBound stores one
 * transformed edge location and later hands the edge's route to the node's part.
 */
package com.welneria.obf.graph.layout.routing;

import com.welneria.obf.graph.geom.BorderLine;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.Route;
import com.welneria.model.Edge;

import java.util.ArrayList;
import java.util.List;

abstract class EdgeRouter {

    /**
     * The default spacing, also used as padding for bounds
     */
    final static double DEFAULT_SPACING = 20.0;

    /**
     * Compass codes in clockwise order from north; the same 0 to 3 mapping is used by
     * Layouter.Vector2D.toDirectionIndex and fromIndex.
     */
    final static int DIR_NORTH = 0;
    final static int DIR_EAST = 1;
    final static int DIR_SOUTH = 2;
    final static int DIR_WEST = 3;

    protected RoutingNode node;
    /**
     * Raw list of RoutingBound in insertion order; every index argument in this class is a
     * position here, so an index not yet added makes getBound throw IndexOutOfBoundsException.
     */
    protected List bounds;


    /**
     * BoundPair's no-argument constructor passes null here, and then the methods that read node
     * coordinates or call setRange have no node to act on.
     */
    protected EdgeRouter(RoutingNode node) {
        this.bounds = new ArrayList();
        this.node = node;
    }


    /**
     * Rejecting bounds without a first point means the getMin/getMax calls made on stored bounds
     * always find a non-null point0.
     */
    void addBound(RoutingBound richtungsSpan) {
        if (!richtungsSpan.isComplete()) {
            throw new IllegalArgumentException("RoutingBound is not complete " +
                richtungsSpan);
        }
        bounds.add(richtungsSpan);
    }

    RoutingBound getBound(int index) {
        return (RoutingBound) bounds.get(index);
    }

    /**
     * When padNorth is true a new padded copy is returned and the stored bound is left as it was;
     * e.g. a bound from (10,5) to (30,15) padded by 20 spans X -10..50 and Y -15..35.
     */
    private RoutingBound getPaddedBound(int index, boolean padNorth) {
        RoutingBound span = getBound(index);
        if (padNorth) {
            span = span.withPadding(DEFAULT_SPACING);
        }
        return span;
    }

    int getBoundCount() {
        return bounds.size();
    }

    /**
     * The line spans the node's current X range and sits at the bound's min Y.
     */
    public BorderLine getHorizontalRect(int index) {
        return toHorizontalRect(getBound(index));
    }

    private BorderLine toHorizontalRect(RoutingBound span) {
        return new BorderLine(getNodeMinX(), getNodeMaxX(), span.getMinY());
    }

    /**
     * Same X range as getHorizontalRect, but placed at the bound's max Y.
     */
    public BorderLine getVerticalRect(int index) {
        return toVerticalRect(getBound(index));
    }

    private BorderLine toVerticalRect(RoutingBound span) {
        return new BorderLine(getNodeMinX(), getNodeMaxX(), span.getMaxY());
    }

    void addLeftEdge(int index) {
        addLeftEdgeOf(getPaddedBound(index, false));
    }

    void addPaddedLeftEdge(int index, boolean padded) {
        addLeftEdgeOf(getPaddedBound(index, padded));
    }

    /**
     * Passes the bound's max X as the first setRange argument, with the node's current min X as
     * the second.
     */
    void addLeftEdgeOf(RoutingBound spanOf) {
        setLeftEdge(spanOf.getMaxX());
    }

    void addBottomEdge(int index) {
        addBottomEdgeOf(getPaddedBound(index, false));
    }

    void addPaddedBottomEdge(int index, boolean padded) {
        addBottomEdgeOf(getPaddedBound(index, padded));
    }

    /**
     * Passes the bound's min X through setLeftEdge, so it becomes the first setRange argument.
     */
    void addBottomEdgeOf(RoutingBound spanOf) {
        setLeftEdge(spanOf.getMinX());
    }

    void addRightEdge(int index) {
        addRightEdgeOf(getPaddedBound(index, false));
    }

    void addPaddedRightEdge(int index, boolean padded) {
        addRightEdgeOf(getPaddedBound(index, padded));
    }

    /**
     * Passes the bound's min Y through setRightEdge, so the node's current max X comes first and
     * this value second.
     */
    void addRightEdgeOf(RoutingBound spanOf) {
        setRightEdge(spanOf.getMinY());
    }

    void addTopEdge(int index) {
        addTopEdgeOf(getPaddedBound(index, false));
    }

    void addPaddedTopEdge(int index, boolean padded) {
        addTopEdgeOf(getPaddedBound(index, padded));
    }

    void addTopEdgeOf(RoutingBound spanOf) {
        setRightEdge(spanOf.getMaxY());
    }

    /**
     * The argument order is the reverse of setLeftEdge: the node's own max X goes first and the
     * given value second.
     */
    private void setRightEdge(double getMaxX) {
        node.setRange(getNodeMaxX(), getMaxX);
    }

    private void setLeftEdge(double getHigh) {
        node.setRange(getHigh, getNodeMinX());
    }

    protected double getNodeMaxX() {
        return node.getMaxX();
    }

    protected double getNodeMinX() {
        return node.getMinX();
    }

    /**
     * Index 0 holds the default node's rectangle and index 1 holds el's; only el becomes the node
     * this router updates.
     */
    static class BoundPair extends EdgeRouter {

        BoundPair() {
            super(null);
        }

        BoundPair(RoutingNode defaultNode, RoutingNode el) {
            super(el);

            // Two opposite corners are enough, because RoutingBound takes min and max per axis;
            // for a zero-size node the corners are equal and addPoint keeps only one.
            RoutingBound left = new RoutingBound();
            left.addPoint(
                new Point3(defaultNode.getLeft(), defaultNode.getTop()));
            left.addPoint(
                new Point3(defaultNode.getRight(), defaultNode.getBottom()));
            addBound(left);

            RoutingBound elSpan = new RoutingBound();
            elSpan.addPoint(new Point3(el.getLeft(), el.getTop()));
            elSpan.addPoint(new Point3(el.getRight(), el.getBottom()));
            addBound(elSpan);
        }
    }

    static class TargetBound extends EdgeRouter {

        /**
         * The route is taken from the model and finished at construction, then attached to the
         * node's part by appendTargetPoints.
         */
        private Route route;
        private Point3 point;
        private boolean appended;

        TargetBound(Layouter.Matrix2D transform, GraphModel model, Edge e, RoutingNode node) {
            super(node);
            this.route = model.getRoute(e);
            route.finish();
            // The location is mapped through the inverse of the layouter's transform, so point is
            // in the same frame as the node's coordinates.
            this.point = Layouter.transformLocation(transform, model.getEdgeLocation(e));
            RoutingBound targetBound = new RoutingBound();
            targetBound.addPoint(new Point3(this.point.getX(), this.point.getY()));
            addBound(targetBound);
        }

        Point3 getPoint() {
            return point;
        }

        /**
         * Only one call per instance is allowed; appended stops the same route being added to the
         * part twice, and a second call throws IllegalStateException. The node is resolved before
         * its part is read.
         */
        void appendTargetPoints() {
            if (appended) {
                throw new IllegalStateException("TargetPoints already have beend appended");
            }
            node.resolve();
            TreeLayouter2.SubtreeShape part = node.getPart();
            part.addRoute(route);
            appended = true;
        }

        public void appendPoint() {
            node.setRange(point.getX(), point.getY());
        }

        /**
         * The order matters: the range is set from the point first, then the route is appended,
         * which resolves the node, and then the node is finished and resolved again. A second call
         * throws from appendTargetPoints.
         */
        public void complete() {
            appendPoint();
            appendTargetPoints();
            node.finish();
            node.resolve();
        }
    }

    /**
     * Up to two points plus a padding applied equally on every side; with a single point the box
     * is 2 × padding wide and high around it.
     */
    static class RoutingBound {

        private Point3 point0;
        private Point3 point1;

        private double padding;

        RoutingBound() {
        }

        /**
         * The copy shares the source's Point3 objects, and its padding replaces the source's
         * padding rather than adding to it.
         */
        RoutingBound(
            RoutingBound richtungsSpan, double padding) {
            this.padding = padding;
            this.point0 = richtungsSpan.point0;
            this.point1 = richtungsSpan.point1;
        }

        RoutingBound(Point3 point, Point3 point2) {
            this.point0 = point;
            this.point1 = point2;
        }

        RoutingBound(Point3 point) {
            this.point0 = point;
        }

        /**
         * The first point fills point0 and a point equal to point0 is ignored. A second distinct
         * point fills point1, and any later point not equal to point0 throws.
         */
        void addPoint(Point3 point) {
            if (point0 == null) {
                point0 = point;
                return;
            }
            if (point0.equals(point)) {
                return;
            }
            if (point1 != null) {
                throw new IllegalStateException(
                    "RoutingBound still has two points assigned");
            }
            point1 = point;
        }

        RoutingBound withPadding(double padding) {
            return new RoutingBound(this, padding);
        }

        boolean isComplete() {
            return point0 != null;
        }

        double getPadding() {
            return padding;
        }

        double getWidth() {
            return getMaxX() - getMinX();
        }

        /**
         * Example: points (10,5) and (30,15) with padding 20 give max(30, 50) = 50; the other
         * getters follow the same pattern.
         */
        double getMaxX() {
            if (point1 == null) {
                return point0.getX() + padding;
            }
            return Math.max(point0.getX() + padding, point1.getX() + padding);
        }

        double getMinX() {
            if (point1 == null) {
                return point0.getX() - padding;
            }
            return Math.min(point0.getX() - padding, point1.getX() - padding);
        }

        double getHeight() {
            return getMaxY() - getMinY();
        }

        double getMaxY() {
            if (point1 == null) {
                return point0.getY() + padding;
            }
            return Math.max(point0.getY() + padding, point1.getY() + padding);
        }

        double getMinY() {
            if (point1 == null) {
                return point0.getY() - padding;
            }
            return Math.min(point0.getY() - padding, point1.getY() - padding);
        }

        Point3 getEnd() {
            return point1;
        }

        Point3 getStart() {
            return point0;
        }

        /**
         * Padding is ignored, so a bound and its withPadding copy compare equal; hashCode is built
         * from the same two points so it stays consistent with this.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RoutingBound that = (RoutingBound) o;

            if (point0 != null ? !point0.equals(that.point0) : that.point0 != null) return false;
            if (point1 != null ? !point1.equals(that.point1) : that.point1 != null) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = (point0 != null ? point0.hashCode() : 0);
            result = 29 * result + (point1 != null ? point1.hashCode() : 0);
            return result;
        }

        public String toString() {
            final StringBuffer sb = new StringBuffer();
            sb.append("RoutingBound");
            sb.append("{point0=").append(point0);
            sb.append(", point1=").append(point1);
            sb.append(" | width=").append(getWidth());
            sb.append(", height=").append(getHeight());
            sb.append('}');
            return sb.toString();
        }
    }
}
