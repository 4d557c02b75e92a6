/*
 * Base for layouters that place a tree node and its edges in a rotated or mirrored frame. The
 * Matrix2D fixed at construction maps compass directions and points between the model frame and
 * the layout frame: transformDirection applies it, while inverseTransformDirection, applyTransform
 * and transformLocation apply its inverse. All of them go through Vector2D, whose factory returns
 * the shared axis constants, and through the eight matrices in Matrix2D.ALL_TRANSFORMS, whose
 * inverses are set once. layoutEdge stores the cost functions, the model and a fresh node list in
 * fields, then calls the subclass's createNode and returns the resolved node's part. routeEdges
 * sets the model only for the length of its loop. Alignment strategies shift a RoutingNode along X
 * relative to the bounding box of a list of nodes.
 */
package com.welneria.obf.graph.layout.routing;

import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphGeometry;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Adjacency;
import com.welneria.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.Node2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class Layouter implements EdgeRouterInterface {

    /**
     * Starts at EdgeRouter's default of 20.
     */
    protected double spacing = EdgeRouter.DEFAULT_SPACING;
    protected final Matrix2D transform;
    /**
     * model, the two cost functions and nodes are per-call state. layoutEdge sets all four and
     * routeEdges sets only model, so getTransformedPoint, newTargetBound, computeDirection,
     * createDefaultNode and addNode depend on one of those calls having set them.
     */
    protected GraphModel model;
    protected CostFunction edgeCosts;
    protected CostFunction nodeCosts;
    protected List nodes;

    protected Layouter(Matrix2D transform) {
        this.transform = transform;
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    protected Point3 getTransformedPoint(Edge e) {
        return transformLocation(transform, model.getEdgeLocation(e));
    }

    /**
     * Each outgoing edge's target gets its subclass direction, mapped into the layout frame,
     * handed to matcher. The finally block clears model even if a call throws, so model is null
     * once this returns.
     */
    public void routeEdges(Node2 node, Adjacency matcher) {
        model = (GraphModel) node.getGraph();
        try {
            for (Edge e = node.getFirstEdge(); e != null; e = e.getNextEdge()) {
                Node2 target = e.getTarget();
                matcher.setDirection(target, transformDirection(getDirectionOf(target)));
            }
        } finally {
            model = null;
        }
    }

    /**
     * This base version builds no step and returns null.
     */
    public LayoutStep buildLayout(TreeLayouter2 layouter2, GraphModel graphModel, Node2 node) {
        return null;
    }

    /**
     * Vector2D does not override equals, so equals compares identity. That still matches
     * directions because every vector made by of, transform and scale is routed to the shared
     * constants whenever its values match them.
     */
    static class Vector2D {

        static final Vector2D NORTH = new Vector2D(0, -1);
        static final Vector2D EAST = new Vector2D(1, 0);
        static final Vector2D SOUTH = new Vector2D(0, 1);
        static final Vector2D WEST = new Vector2D(-1, 0);
        static final Vector2D ZERO = new Vector2D(0, 0);


        private final double[] components;
        /**
         * Cached lazily by getLength; NaN marks "not yet computed".
         */
        private double length = Double.NaN;

        private Vector2D(double[] components) {
            this.components = components;
        }

        private Vector2D(double x, double y) {
            this(new double[]{x, y});
        }

        /**
         * Iterates over this vector's components, so other must have at least as many.
         */
        double dot(Vector2D other) {
            double dot = 0;
            for (int i = 0; i < components.length; i++) {
                dot += components[i] * other.get(i);
            }
            return dot;
        }

        double get(int i) {
            return components[i];
        }

        /**
         * Component i is the dot product with column i, i.e. the row vector times the matrix; e.g.
         * EAST (1,0) with ROTATE_CW_90, whose columns are (0,1) and (-1,0), gives (0,-1), which of
         * returns as NORTH.
         */
        Vector2D transform(Matrix2D transform) {
            return of(dot(transform.getColumn(0)),
                    dot(transform.getColumn(1)));
        }

        public boolean isSameAs(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Vector2D vector2D = (Vector2D) o;
            return Arrays.equals(components, vector2D.components);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("Vector:\n");
            for (int i = 0; i < components.length; i++) {
                sb.append(components[i]).append(' ');
            }
            if (this == NORTH) {
                sb.append("\n NORTH");
            }
            if (this == EAST) {
                sb.append("\n EAST");
            }
            if (this == SOUTH) {
                sb.append("\n SOUTH");
            }
            if (this == WEST) {
                sb.append("\n WEST");
            }
            return sb.toString();
        }

        Vector2D scale(double d) {
            double[] e = new double[components.length];
            for (int i = 0; i < components.length; i++) {
                e[i] = components[i] * d;
            }
            return of(e);
        }

        double getLength() {
            // Sum of the components, which is the signed length of an axis-aligned vector
            if (Double.isNaN(length)) {
                // Examples: WEST gives -1 and SOUTH gives 1; a vector such as (1,1) would give 2.
                length = 0;
                for (int i = 0; i < components.length; i++) {
                    double component = components[i];
                    length += component;
                }
            }
            return length;
        }

        /**
         * Only the four shared constants map to an index, and these indices equal
         * EdgeRouter.DIR_*.
         */
        int toDirectionIndex() {
            if (this == NORTH) {
                return 0;
            } else if (this == EAST) {
                return 1;
            } else if (this == SOUTH) {
                return 2;
            } else if (this == WEST) {
                return 3;
            } else {
                throw new IllegalArgumentException("not a direction " + this);
            }
        }

        static Vector2D fromIndex(int direction) {
            if (direction == 0) {
                return NORTH;
            } else if (direction == 1) {
                return EAST;
            } else if (direction == 2) {
                return SOUTH;
            } else if (direction == 3) {
                return WEST;
            } else {
                throw new IllegalArgumentException("Invalid direction " + direction);
            }
        }

        /**
         * Two-element arrays go through of(x,y) so that axis vectors come back as the shared
         * constants; other lengths wrap the given array directly.
         */
        static Vector2D of(double[] result) {
            if (result.length == 2) {
                return of(result[0], result[1]);
            }
            return new Vector2D(result);
        }

        static Vector2D of(double x, double y) {
            // Double == treats -0.0 as equal to 0.0, so results such as (0 × -1, 1) still resolve
            // to the constants.
            if (ZERO.components[0] == x && ZERO.components[1] == y) {
                return ZERO;
            }
            if (NORTH.components[0] == x && NORTH.components[1] == y) {
                return NORTH;
            }
            if (EAST.components[0] == x && EAST.components[1] == y) {
                return EAST;
            }
            if (SOUTH.components[0] == x && SOUTH.components[1] == y) {
                return SOUTH;
            }
            if (WEST.components[0] == x && WEST.components[1] == y) {
                return WEST;
            }
            return new Vector2D(x, y);
        }

        static Vector2D fromPoint(Point3 location) {
            return of(location.getX(), location.getY());
        }
    }

    EdgeRouter.BoundPair newSourceBound(Node2 n, RoutingNode node) {
        return new EdgeRouter.BoundPair(createDefaultNode(n), node);
    }

    EdgeRouter.TargetBound newTargetBound(Edge e, RoutingNode node) {
        return new EdgeRouter.TargetBound(transform, model, e, node);
    }

    /**
     * The direction comes from the node's last edge; with no edge, or when BendFactory.forEdge
     * returns null, direction 0 is used. The result is then mapped through applyTransform.
     */
    protected BendFactory computeDirection(Node2 n) {
        BendFactory dir;
        Edge e = n.getLastEdge();
        if (e == null) {
            dir = BendFactory.ofDirection((byte) 0);
        } else {
            dir = BendFactory.forEdge(model, e);
            if (dir == null) {
                dir = BendFactory.ofDirection((byte) 0);
            }
        }
        dir = applyTransform(dir);
        return dir;
    }

    /**
     * Non-compass factories are returned unchanged. Compass ones are mapped through the inverse
     * transform and rebuilt with code 1 for north, 4 for east, 2 for south and 8 for west.
     */
    private BendFactory applyTransform(BendFactory bendFactory) {
        Vector2D direction;
        if (bendFactory.isNorth()) {
            direction = Vector2D.NORTH;
        } else if (bendFactory.isEast()) {
            direction = Vector2D.EAST;
        } else if (bendFactory.isSouth()) {
            direction = Vector2D.SOUTH;
        } else if (bendFactory.isWest()) {
            direction = Vector2D.WEST;
        } else {
            return bendFactory;
        }
        direction = direction.transform(transform.getInverse());
        if (direction.equals(Vector2D.NORTH)) {
            return BendFactory.ofDirection((byte) 1);
        } else if (direction.equals(Vector2D.EAST)) {
            return BendFactory.ofDirection((byte) 4);
        } else if (direction.equals(Vector2D.SOUTH)) {
            return BendFactory.ofDirection((byte) 2);
        } else if (direction.equals(Vector2D.WEST)) {
            return BendFactory.ofDirection((byte) 8);
        }
        throw new RuntimeException("Should not reach... " + bendFactory);
    }

    /**
     * -2 and -1 pass through unchanged; 0 to 3 are N, E, S, W and anything else throws. Example
     * with ROTATE_CW_90: 1 (east) becomes (0,-1), so 0 is returned.
     */
    protected byte transformDirection(byte direction) {
        Vector2D vector2D;
        switch (direction) {
            case -2:
            case -1:
                return direction;
            case 0:
                vector2D = Vector2D.NORTH;
                break;
            case 1:
                vector2D = Vector2D.EAST;
                break;
            case 2:
                vector2D = Vector2D.SOUTH;
                break;
            case 3:
                vector2D = Vector2D.WEST;
                break;
            default:
                throw new IllegalArgumentException("Not implemented for " + direction);
        }
        vector2D = vector2D.transform(transform);
        if (vector2D.equals(Vector2D.NORTH)) {
            return 0;
        } else if (vector2D.equals(Vector2D.EAST)) {
            return 1;
        } else if (vector2D.equals(Vector2D.SOUTH)) {
            return 2;
        } else if (vector2D.equals(Vector2D.WEST)) {
            return 3;
        } else {
            throw new RuntimeException("Should not reach... " + direction);
        }
    }

    /**
     * Undoes transformDirection. With ROTATE_CW_90 the inverse ROTATE_CCW_90 maps east to (0,1),
     * giving 2, and transformDirection(2) returns 1 again.
     */
    protected byte inverseTransformDirection(byte direction) {
        Vector2D vector2D;
        switch (direction) {
            case -2:
            case -1:
                return direction;
            case 0:
                vector2D = Vector2D.NORTH;
                break;
            case 1:
                vector2D = Vector2D.EAST;
                break;
            case 2:
                vector2D = Vector2D.SOUTH;
                break;
            case 3:
                vector2D = Vector2D.WEST;
                break;
            default:
                throw new IllegalArgumentException("Not implemented for " + direction);
        }
        vector2D = vector2D.transform(transform.getInverse());
        if (vector2D.equals(Vector2D.NORTH)) {
            return 0;
        } else if (vector2D.equals(Vector2D.EAST)) {
            return 1;
        } else if (vector2D.equals(Vector2D.SOUTH)) {
            return 2;
        } else if (vector2D.equals(Vector2D.WEST)) {
            return 3;
        } else {
            throw new RuntimeException("Should not reach... " + direction);
        }
    }


    /**
     * The part comes from nodeCosts, whereas addNode takes its part from edgeCosts.
     */
    protected RoutingNode createDefaultNode(Node2 n) {
        return new RoutingNode(transform, (TreeLayouter2.SubtreeShape) nodeCosts.getPart(n));
    }

    /**
     * The incoming direction is in the model frame and is converted to the layout frame before
     * createNode. nodes is replaced on every call, and the node is resolved before its part is
     * read.
     */
    public TreeLayouter2.SubtreeShape layoutEdge(
            CostFunction tlNodeCosts,
            CostFunction tlEdgeCosts,
            GraphModel tlModel,
            Node2 parent,
            byte direction) {
        this.edgeCosts = tlEdgeCosts;
        this.nodeCosts = tlNodeCosts;
        this.model = tlModel;
        this.nodes = new ArrayList();
        RoutingNode node = createNode(parent, inverseTransformDirection(direction));
        node.resolve();
        return node.getPart();
    }

    /**
     * A null location passes through as null. Otherwise only X and Y are mapped through the
     * inverse matrix; e.g. with ROTATE_CW_90, (10,0) becomes (0,10).
     */
    public static Point3 transformLocation(Matrix2D transform, Point3 absLocation) {
        if (absLocation == null) {
            return null;
        }
        Vector2D vector2D = Vector2D.of(absLocation.getX(), absLocation.getY());
        vector2D = vector2D.transform(transform.getInverse());
        double x = vector2D.get(0);
        double y = vector2D.get(1);
        return new Point3(x, y);
    }

    /**
     * A zero at (0,0) means the matrix swaps axes: the 90° rotations and the two diagonal flips.
     * The sign is -1 when the relevant column's component sum is negative; e.g. ROTATE_CW_90 has
     * column 1 = (-1,0), giving -1, while IDENTITY's column 0 = (1,0) keeps the default.
     */
    public Comparator getComparator() {
        LayoutComparators.EdgeCostComparator comparator;
        if (transform.get(0, 0) == 0) {
            comparator = new LayoutComparators.EdgeCostComparator(true);
            if (transform.getColumn(1).getLength() < 0) {
                comparator.setSign(-1);
            }
        } else {
            comparator = new LayoutComparators.EdgeCostComparator(false);
            if (transform.getColumn(0).getLength() < 0) {
                comparator.setSign(-1);
            }
        }
        return comparator;
    }

    /**
     * Besides creating the node, records it in nodes, the list reset by layoutEdge.
     */
    protected RoutingNode addNode(Node2 node) {
        RoutingNode parent = new RoutingNode(transform, (TreeLayouter2.SubtreeShape) edgeCosts.getPart(node));
        nodes.add(parent);
        return parent;
    }

    public Matrix2D getTransform() {
        return this.transform;
    }

    protected abstract RoutingNode createNode(Node2 node, byte direction);

    protected abstract byte getDirectionOf(Node2 n);

    /**
     * elements[i][j] is row i, column j, and the constructor arguments are in the order [0][0],
     * [0][1], [1][0], [1][1]. Only the eight constants below get an inverse, assigned in the
     * static block.
     */
    public static class Matrix2D {

        public static final Matrix2D IDENTITY = new Matrix2D(1, 0, 0, 1);
        public static final Matrix2D ROTATE_CW_90 = new Matrix2D(0, -1, 1, 0);
        public static final Matrix2D ROTATE_180 = new Matrix2D(-1, 0, 0, -1);
        public static final Matrix2D ROTATE_CCW_90 = new Matrix2D(0, 1, -1, 0);
        public static final Matrix2D FLIP_X = new Matrix2D(1, 0, 0, -1);
        public static final Matrix2D FLIP_Y = new Matrix2D(-1, 0, 0, 1);
        public static final Matrix2D FLIP_ANTI_DIAGONAL = new Matrix2D(0, -1, -1, 0);
        public static final Matrix2D FLIP_DIAGONAL = new Matrix2D(0, 1, 1, 0);
        public static final List ALL_TRANSFORMS;

        static {
            List all = new ArrayList(10);
            all.add(IDENTITY);
            all.add(ROTATE_CW_90);
            all.add(ROTATE_180);
            all.add(ROTATE_CCW_90);
            all.add(FLIP_X);
            all.add(FLIP_Y);
            all.add(FLIP_ANTI_DIAGONAL);
            all.add(FLIP_DIAGONAL);
            ALL_TRANSFORMS = Collections.unmodifiableList(all);
            // Inverses are assigned here because ROTATE_CW_90's inverse, ROTATE_CCW_90, is only
            // created after it. Each flip and the 180° rotation is its own inverse.
            IDENTITY.inverse = IDENTITY;
            ROTATE_CW_90.inverse = ROTATE_CCW_90;
            ROTATE_CCW_90.inverse = ROTATE_CW_90;
            ROTATE_180.inverse = ROTATE_180;
            FLIP_X.inverse = FLIP_X;
            FLIP_Y.inverse = FLIP_Y;
            FLIP_ANTI_DIAGONAL.inverse = FLIP_ANTI_DIAGONAL;
            FLIP_DIAGONAL.inverse = FLIP_DIAGONAL;
        }

        /**
         * Exact comparison against the eight constants snaps a product back to a shared instance.
         * The eight form a group closed under multiplication, so multiplying two of them always
         * finds a match. Example: ROTATE_CW_90 times itself gives (-1,0,0,-1), which is
         * ROTATE_180.
         */
        private static Matrix2D find(
                double v0000,
                double v0001,
                double v0010,
                double v0011) {
            for (int i = 0; i < ALL_TRANSFORMS.size(); i++) {
                Matrix2D transform = (Matrix2D) ALL_TRANSFORMS.get(i);
                if (transform.get(0, 0) == v0000
                        && transform.get(1, 0) == v0010
                        && transform.get(0, 1) == v0001
                        && transform.get(1, 1) == v0011) {
                    return transform;
                }
            }
            throw new IllegalArgumentException("No matrix found for the values " +
                    v0000 + " " +
                    v0001 + " " +
                    v0010 + " " +
                    v0011);
        }

        private final double[][] elements = new double[2][2];
        private Matrix2D inverse;
        private Vector2D[] columns;
        private Vector2D[] rows;

        Matrix2D(double v0000,
                 double v0001,
                 double v0010,
                 double v0011) {
            elements[0][0] = v0000;
            elements[0][1] = v0001;
            elements[1][0] = v0010;
            elements[1][1] = v0011;
            // Column j is (m[0][j], m[1][j]); it is cached so that Vector2D.transform and multiply
            // can dot against it directly.
            columns = new Vector2D[]{
                    Vector2D.of(new double[]{elements[0][0],
                            elements[1][0]}),
                    Vector2D.of(new double[]{elements[0][1],
                            elements[1][1]})
            };
            rows = new Vector2D[]{
                    Vector2D.of(elements[0]),
                    Vector2D.of(elements[1]),
            };
        }

        Vector2D getRow(int i) {
            return rows[i];
        }

        Vector2D getColumn(int j) {
            return columns[j];
        }

        double get(int i, int j) {
            return elements[i][j];
        }

        public Matrix2D multiply(Matrix2D multiplyWith) {
            return find(rows[0].dot(multiplyWith.getColumn(0)),
                    rows[0].dot(multiplyWith.getColumn(1)),
                    rows[1].dot(multiplyWith.getColumn(0)),
                    rows[1].dot(multiplyWith.getColumn(1)));
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("Matrix:\n");
            for (int i = 0; i < elements.length; i++) {
                double[] elementRow = elements[i];
                sb.append(i).append(": ");
                for (int j = 0; j < elementRow.length; j++) {
                    double element = elementRow[j];
                    sb.append(element);
                    sb.append(' ');
                }
                sb.append('\n');
            }
            return sb.toString();
        }

        Matrix2D getInverse() {
            return inverse;
        }

        /**
         * Compares rows by value rather than by identity.
         */
        public boolean isSameAs(Matrix2D other) {
            return rows[0].isSameAs(other.rows[0])
                    && rows[1].isSameAs(other.rows[1]);
        }
    }

    /**
     * Each strategy computes one shift along X; align first computes the bounding box of the whole
     * list, including node itself if it is in the list.
     */
    public abstract static class Alignment {

        public static final Alignment CENTER_X = new Alignment() {
            protected void alignNode(
                    RoutingNode node, List nodes,
                    Rectangle2D bounds, double spacing) {
                // The shift is the difference between the two centres; e.g. a node centred at 15
                // with bounds centred at 40 is shifted by 25.
                node.shift(-node.getBounds().getCenterX() + bounds.getCenterX());
            }
        };
        public static final Alignment MEDIAN = new Alignment() {
            protected void alignNode(
                    RoutingNode node, List nodes,
                    Rectangle2D bounds, double spacing) {
                Node2 nodee = node.getPart().getNode();
                GraphGeometry geo = (GraphGeometry) nodee.getGraph();
                double middle;
                // Uses the list in the order given, without sorting. With four nodes, the max X
                // values at indices 2 and 1 are averaged; with three nodes, index 1 is used alone.
                if (nodes.size() % 2 == 0) {
                    double maxx1 = ((RoutingNode) nodes.get(nodes.size() / 2)).getMaxX();
                    double maxx2 = ((RoutingNode) nodes.get((nodes.size() / 2) - 1)).getMaxX();
                    middle = (maxx1 + maxx2) / 2;
                } else {
                    middle = ((RoutingNode) nodes.get((nodes.size() / 2))).getMaxX();
                }
                // The node is shifted by middle minus the centre of a Span built from its model
                // range and the inverse transform.
                node.shift(-new Span(node.getTransform().getInverse(),
                        geo.getNodeRange(nodee)).getCenter() + middle);
            }
        };
        public static final Alignment OUTSIDE_LEFT = new Alignment() {
            protected void alignNode(
                    RoutingNode node, List nodes,
                    Rectangle2D bounds, double spacing) {
                // Puts the node's right side spacing to the left of the bounds; e.g. left 50,
                // width 30, bounds min X 100 and spacing 20 give a shift of -50 + 100 - 30 - 20 =
                // 0.
                node.shift(-node.getLeft()
                        + bounds.getMinX()
                        - node.getBounds().getWidth()
                        - spacing);
            }
        };
        public static final Alignment OUTSIDE_RIGHT = new Alignment() {
            protected void alignNode(
                    RoutingNode node, List nodes,
                    Rectangle2D bounds, double spacing) {
                // Moves the node's left side to spacing past the bounds' max X.
                node.shift(-node.getLeft()
                        + bounds.getMaxX()
                        + spacing);
            }
        };

        public static final Alignment LEFT = new Alignment() {
            protected void alignNode(
                    RoutingNode node, List nodes,
                    Rectangle2D bounds, double spacing) {
                node.shift(-node.getLeft() + bounds.getMinX());
            }
        };

        public static final Alignment RIGHT = new Alignment() {
            protected void alignNode(
                    RoutingNode node, List nodes,
                    Rectangle2D bounds, double spacing) {
                // Moves the node's right side onto the bounds' max X.
                node.shift(-node.getLeft()
                        + bounds.getMaxX()
                        - node.getBounds().getWidth());
            }
        };

        public static final Alignment SPAN_CENTER = new Alignment() {
            protected void alignNode(
                    RoutingNode node, List nodes,
                    Rectangle2D bounds, double spacing) {
                Matrix2D transform = node.getTransform();
                Node2 n = node.getPart().getNode();
                GraphGeometry geo = (GraphGeometry) n.getGraph();
                // Sentinels for the smallest start and the largest end over the edge targets'
                // spans. With no edges they stay at ±MAX_VALUE, their mean is 0, and the node is
                // centred on 0.
                double x0 = Double.MAX_VALUE;
                double x1 = -Double.MAX_VALUE;
                for (Edge e = n.getFirstEdge(); e != null; e = e.getNextEdge()) {
                    Node2 dest = e.getTarget();
                    Span span = new Span(transform.inverse, geo.getNodeRange(dest));
                    double start = span.getStart();
                    double len = span.getLength();
                    if (start < x0) {
                        x0 = start;
                    }
                    if (start + len > x1) {
                        x1 = start + len;
                    }
                }
                // Left position that centres the node's width on the middle of x0..x1.
                double center = ((x0 + x1) / 2) - node.getWidth() / 2;
                node.shift(-node.getLeft() + center);
            }
        };

        protected static Rectangle2D boundsOf(List nodes) {
            // x and y start at MAX_VALUE as "unset"; the first node sets them without changing the
            // size. Example: a node spanning 20..40 and then one spanning 0..10 give x 0, width
            // 40. An empty list returns MAX_VALUE corners with zero size.
            Rectangle2D.Double bounds = new Rectangle2D.Double(
                    Double.MAX_VALUE, Double.MAX_VALUE, 0, 0);
            Iterator iterator = nodes.iterator();
            while (iterator.hasNext()) {
                RoutingNode node = (RoutingNode) iterator.next();
                double localMinx = node.getLeft();
                if (localMinx < bounds.x) {
                    if (bounds.x != Double.MAX_VALUE) {
                        // Moving x left must grow the width by the same amount so the existing
                        // right edge stays put.
                        bounds.width += bounds.x - localMinx;
                    }
                    bounds.x = localMinx;
                }
                double localMiny = node.getTop();
                if (localMiny < bounds.y) {
                    if (bounds.y != Double.MAX_VALUE) {
                        bounds.height += bounds.y - localMiny;
                    }
                    bounds.y = localMiny;
                }
                double localMaxx = node.getRight();
                if (localMaxx > bounds.x + bounds.width) {
                    bounds.width = localMaxx - bounds.x;
                }
                double localMaxy = node.getBottom();
                if (localMaxy > bounds.y + bounds.height) {
                    bounds.height = localMaxy - bounds.y;
                }
            }
            return bounds;
        }

        /**
         * Six strategies; MEDIAN is not among them.
         */
        public static final Alignment[] ALL = new Alignment[]{
                CENTER_X, SPAN_CENTER, OUTSIDE_LEFT, LEFT, RIGHT, OUTSIDE_RIGHT
        };

        final void align(RoutingNode node, List nodes, double spacing) {
            Rectangle2D bounds = boundsOf(nodes);
            alignNode(node, nodes, bounds, spacing);
        }

        final void align(RoutingNode node, RoutingNode[] nodes, double spacing) {
            align(node, Arrays.asList(nodes), spacing);
        }

        protected abstract void alignNode(
                RoutingNode node, List nodes,
                Rectangle2D bounds, double spacing);
    }
}
