/*
 * Rotates a graph into a working orientation, lets the next stage work on it, rotates it back, and
 * mirrors the result if the orientation's flag is set. preProcess turns node centers, node sizes,
 * edge offsets, bends and labels by the forward rotation and wraps the port side, label size and
 * insets providers so they answer in rotated terms. postProcess applies the inverse rotation and
 * restores the original providers. The orientation byte 0 to 3 selects the quarter turn, and the
 * saved provider fields carry state from preProcess to postProcess, so the two calls must be
 * paired and made in that order.
 */
package com.welneria.layout.orient;

import com.welneria.obf.layout.graph.CostFunction;
import com.welneria.obf.layout.graph.Edge;
import com.welneria.obf.layout.graph.EdgeCursor;
import com.welneria.obf.layout.graph.Node2;
import com.welneria.obf.layout.graph.NodeIterator;
import com.welneria.obf.layout.util.Mapper;
import com.welneria.obf.layout.orient.keys.LabelKeys;
import com.welneria.obf.layout.orient.keys.NodeFilter;
import com.welneria.obf.layout.geom.BendList;
import com.welneria.obf.layout.geom.EdgeCost;
import com.welneria.obf.layout.geom.Point2;
import com.welneria.obf.layout.geom.Point3;
import com.welneria.obf.layout.geom.PointCursor;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Layout that rotates the graph orientation by 0, 90, 180, or 270 degrees, orients
 * port sides to match, and mirrors horizontally or vertically.
 */
public class OrientationLayout extends Router
        implements ReferenceSelection {

    /**
     * Original port side providers saved in preProcess and the wrappers installed in their place;
     * restorePortStyles puts the originals back and clears all four fields.
     */
    CostFunction savedFlowHead;
    CostFunction wrappedFlowHead;
    CostFunction wrappedFlowTail;
    CostFunction savedFlowTail;

    private byte orientation;

    /**
     * Bits that enable mirroring per orientation, as mapped in hasFlag; the default FLAG_4 mirrors
     * only orientation 2.
     */
    private int flags = FLAG_4;

    public final static int FLAG_1 = 1;
    public final static int FLAG_2 = 2;
    public final static int FLAG_4 = 4;
    public final static int FLAG_8 = 8;

    private final static byte ORIENT_0 = 0;
    private final static byte ORIENT_1 = 1;

    /**
     * Chains to the given layout with orientation 0, which leaves coordinates unchanged.
     */
    public OrientationLayout(Layout layout) {
        this();
        setNext(layout);
        setOrientation((byte) 0);
    }

    public OrientationLayout() {
    }

    public OrientationLayout(byte orientation) {
        setOrientation(orientation);
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public byte getOrientation() {
        return orientation;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Orientations 1 and 3 are quarter turns, which swap width and height.
     */
    public boolean isTransposed() {
        return ((orientation == ORIENT_1) ||
                (orientation == 3));
    }

    public boolean run(GraphModel m) {
        return runLayout(m);
    }

    /**
     * Rotates the graph into the working orientation, runs the edge router if one
     * is set, rotates the graph back and finally mirrors it if the flag for the
     * current orientation is set.
     *
     * @param g the graph to lay out
     */
    public void apply(GraphModel g) {
        // Rotation comes first so the router works in the rotated frame; postProcess undoes it
        // before mirroring, so the mirror applies to the final coordinates.
        preProcess(g);

        if (getEdgeRouter() != null) {
            routeEdges(g);
        }

        postProcess(g);

        // For transposed orientations the mirror flips y, otherwise it flips x.
        if (hasFlag(orientation)) {
            if (isTransposed()) {
                mirrorLayout(g, (byte) 0);
            } else {
                mirrorLayout(g, (byte) 1);
            }
        }
    }

    /**
     * Performs a horizontal or vertical mirror, set by mode parameter
     * Does NOT move the top-left corner of the graph from its position in
     * the Euclidean plane.
     *
     * @param model input graph
     * @param mode  0 mirrors vertically, any other value horizontally
     */
    private void mirrorLayout(GraphModel model, byte mode) {
        // Mirroring reflects about the middle of the integer bounding box, so a box with no width
        // or height is skipped.
        Rectangle bounds = model.getBounds2();
        if ((bounds.width <= 0) || (bounds.height <= 0)) {
            return;
        }

        CostFunction nlKey = model.getDataProvider(LabelKeyRegistry.NodeLabelKey);

        // Node centers are reflected, so each node keeps its size and the box keeps its corner.
        if (mode == 0) {
            NodeIterator iter = model.nodeIterator();
            while (iter.hasNext()) {
                Node2 node = iter.node();
                Point3 point = model.getCenter(node);
                Point3 point2 = mirrorPointVertical(point, bounds);
                model.setNodeCenter(node, point2);
                iter.next();
            }

            EdgeCursor cursor = model.edgeCursor();
            while (cursor.hasNext()) {
                Edge edge = cursor.edge();
                // Offsets are relative to node centers, so they are negated on the mirrored axis
                // instead of being reflected about the box.
                Point3 prev = model.getEdgeStartOffset(edge);
                model.setEdgeStartOffset(edge, new Point3(prev.getX(), -prev.getY()));
                prev = model.getEdgeEndOffset(edge);
                model.setEdgeEndOffset(edge, new Point3(prev.getX(), -prev.getY()));

                Vector sets = new Vector();
                PointCursor pcursor = model.getEdgeBendPoints(edge).cursor();
                while (pcursor.hasNext()) {
                    Point3 p2 = mirrorPointVertical(pcursor.point(), bounds);
                    sets.addElement(p2);
                    pcursor.next();
                }
                BendList bl = new BendList(sets);
                model.setEdgeBendPoints(edge, bl);

                // Edge labels stored under NodeLabelKey are reflected by their centers and keep
                // their size.
                if (nlKey != null) {
                    NodeRecord[] rr = (NodeRecord[]) nlKey.get(edge);
                    if (rr != null) {
                        for (int i = 0; i < rr.length; ++i) {
                            NodeRecord r = rr[i];
                            EdgeCost bb = r.getBounds();
                            Point3 pp = new Point3(bb.x + bb.getWidth() / 2.0,
                                    bb.y + bb.getHeight() / 2.0);
                            pp = mirrorPointVertical(pp, bounds);
                            r.setLocation(pp.x - bb.getWidth() / 2.0,
                                    pp.y - bb.getHeight() / 2.0);
                        }
                    }
                }
                cursor.next();
            }
            return;
        } else {
            // Same steps as the vertical branch, with x reflected instead of y.
            NodeIterator iter = model.nodeIterator();
            while (iter.hasNext()) {
                Node2 node = iter.node();
                Point3 point = model.getCenter(node);
                Point3 point2 = mirrorPointHorizontal(point, bounds);
                model.setNodeCenter(node, point2);
                iter.next();
            }

            Point3 p2;
            Vector sets = new Vector();
            EdgeCursor cursor = model.edgeCursor();
            while (cursor.hasNext()) {
                Edge edge = cursor.edge();
                Point3 prev = model.getEdgeStartOffset(edge);
                model.setEdgeStartOffset(edge, new Point3(-prev.getX(), prev.getY()));
                prev = model.getEdgeEndOffset(edge);
                model.setEdgeEndOffset(edge, new Point3(-prev.getX(), prev.getY()));

                sets.removeAllElements();
                PointCursor pcursor = model.getEdgeBendPoints(edge).cursor();
                while (pcursor.hasNext()) {
                    p2 = mirrorPointHorizontal(pcursor.point(), bounds);
                    sets.addElement(p2);
                    pcursor.next();
                }
                BendList bl = new BendList(sets);
                model.setEdgeBendPoints(edge, bl);

                if (nlKey != null) {
                    NodeRecord[] rr = (NodeRecord[]) nlKey.get(edge);
                    if (rr != null) {
                        for (int i = 0; i < rr.length; ++i) {
                            NodeRecord r = rr[i];
                            EdgeCost bb = r.getBounds();
                            Point3 pp = new Point3(bb.x + bb.getWidth() / 2.0,
                                    bb.y + bb.getHeight() / 2.0);
                            pp = mirrorPointHorizontal(pp, bounds);
                            r.setLocation(pp.x - bb.getWidth() / 2.0,
                                    pp.y - bb.getHeight() / 2.0);
                        }
                    }
                }
                cursor.next();
            }
            return;
        }
    }

    /**
     * Reflects y about the box's middle: with box y 10 and height 100, a point at 30 maps to 2 *
     * 10 + 100 - 30 = 90, which is 20 above the bottom edge just as it was 20 below the top edge.
     */
    private static Point3 mirrorPointVertical(Point3 p,
                                              Rectangle bounds) {
        Point3 point = new Point3(p.x,
                2 * bounds.y + bounds.height - p.y);
        return point;
    }

    /**
     * Same reflection for x about the box's horizontal middle.
     */
    private static Point3 mirrorPointHorizontal(Point3 p,
                                                Rectangle bounds) {
        Point3 point = new Point3(2 * bounds.x + bounds.width - p.x,
                p.y);
        return point;
    }

    /**
     * Maps each orientation to its own flag bit: 0 to 1, 1 to 8, 2 to 4 and 3 to 2; any other
     * value yields false.
     */
    public boolean hasFlag(byte flag) {
        boolean x = false;
        switch (flag) {
            case ORIENT_0:
                x = (1 & flags) != 0;
                break;
            case ORIENT_1:
                x = (8 & flags) != 0;
                break;
            case 2:
                x = (4 & flags) != 0;
                break;
            case 3:
                x = (2 & flags) != 0;
                break;
        }
        return x;
    }

    /**
     * Geometry and labels are rotated before the size and insets providers are wrapped.
     */
    protected void preProcess(GraphModel g) {
        rotateNodeCenters(g);

        flipBendPoints(g);

        swapPortStyles(g);

        adjustLabelsPre(g);

        wrapInsetsAccessors(g);
        wrapSizeAccessors(g);
    }

    /**
     * Replaces the label bounds provider with a wrapper that swaps width and height for quarter
     * turns; nothing happens when no provider is registered.
     */
    private void wrapSizeAccessors(GraphModel g) {
        CostFunction ntKey = g.getDataProvider(LabelKeys.LabelBoundsProvider);
        if (ntKey != null) {
            SizeRotatingAccessor accessor = new SizeRotatingAccessor(ntKey);
            g.setDataProvider(LabelKeys.LabelBoundsProvider, accessor);
        }
    }

    /**
     * Expects the provider to still be the wrapper installed in preProcess, and reinstalls its
     * delegate.
     */
    private void unwrapSizeAccessors(GraphModel g) {
        CostFunction boundsKey = g.getDataProvider(LabelKeys.LabelBoundsProvider);
        if (boundsKey != null) {
            CostFunction delegate = ((SizeRotatingAccessor) boundsKey).delegate;
            g.removeDataProvider(LabelKeys.LabelBoundsProvider);
            g.setDataProvider(LabelKeys.LabelBoundsProvider, delegate);
        }
    }

    /**
     * Wraps the insets provider only when NodeFilter.isTreeNode accepts the graph;
     * unwrapInsetsAccessors applies the same test.
     */
    private void wrapInsetsAccessors(GraphModel g) {
        CostFunction insetsProvider = g.getDataProvider(LabelKeys.InsetsProvider);
        if (NodeFilter.isTreeNode(g)) {
            if (insetsProvider != null) {
                InsetsRotatingAccessor accessor = new InsetsRotatingAccessor(insetsProvider);
                g.setDataProvider(LabelKeys.InsetsProvider, accessor);
            }
        }
    }

    private void unwrapInsetsAccessors(GraphModel g) {
        CostFunction accProvider = g.getDataProvider(LabelKeys.InsetsProvider);
        if (NodeFilter.isTreeNode(g)) {
            if (accProvider instanceof InsetsRotatingAccessor) {
                InsetsRotatingAccessor accessor = (InsetsRotatingAccessor) accProvider;
                CostFunction delegate = accessor.delegate;
                g.removeDataProvider(LabelKeys.InsetsProvider);
                g.setDataProvider(LabelKeys.InsetsProvider, delegate);
            }
        }
    }

    private void rotateNodeCenters(GraphModel g) {
        // ROTATE NODE CENTER POINTS
        NodeIterator niter = g.nodeIterator();
        // The center is read before the size swap, and setNodeCenter then uses the swapped size,
        // so the box is re-centered on the rotated point. E.g. a 40 x 10 node centered at (5, 0)
        // under orientation 1 becomes 10 x 40 centered at (0, 5).
        while (niter.hasNext()) {
            Point3 center = g.getCenter(niter.node());
            if (isTransposed()) {
                Bounds nodeGeometry = g.getNodeGeometry(niter.node());
                nodeGeometry.setSize(nodeGeometry.getHeight(), nodeGeometry.getWidth());
            }
            g.setNodeCenter(niter.node(), rotatePointForward(center));
            niter.next();
        }
    }

    protected void postProcess(GraphModel g) {
        rotateNodePositions(g);
        rotateBendPoints(g);
        restorePortStyles(g);
        adjustLabelsPost(g);

        unwrapInsetsAccessors(g);
        unwrapSizeAccessors(g);
    }

    /**
     * Inverse of rotateNodeCenters, swapping sizes back for transposed orientations.
     */
    private void rotateNodePositions(GraphModel g) {
        // ROTATE NODE CENTER POINTS
        NodeIterator niter = g.nodeIterator();
        while (niter.hasNext()) {
            Point3 center = g.getCenter(niter.node());
            if (isTransposed()) {
                Bounds nodeGeometry = g.getNodeGeometry(niter.node());
                nodeGeometry.setSize(nodeGeometry.getHeight(), nodeGeometry.getWidth());
            }
            g.setNodeCenter(niter.node(), rotatePointBackward(center));
            niter.next();
        }
    }

    /**
     * Undoes flipBendPoints by applying the inverse rotation to offsets and bends.
     */
    private void rotateBendPoints(GraphModel g) {
        EdgeCursor ec = g.edgeCursor();
        while (ec.hasNext()) {
            EdgeGeometry bends = g.getEdgeGeometry((Object) ec.edge());
            bends.setStartOffset(rotatePointBackward(bends.getStartOffset()));
            bends.setEndOffset(rotatePointBackward(bends.getEndOffset()));
            for (int i = 0; i < bends.pointCount(); ++i) {
                Point3 bpoint = bends.getPoint(i);
                bpoint = rotatePointBackward(bpoint);
                bends.setPoint(i, bpoint.getX(), bpoint.getY());
            }
            ec.next();
        }
    }

    /**
     * Offsets are rotated with the same linear map as bends; because they are relative to node
     * centers that are also rotated, each endpoint stays attached to its node.
     */
    private void flipBendPoints(GraphModel g) {
        EdgeCursor ec = g.edgeCursor();
        while (ec.hasNext()) {
            EdgeGeometry bends = g.getEdgeGeometry((Object) ec.edge());
            bends.setStartOffset(rotatePointForward(bends.getStartOffset()));
            bends.setEndOffset(rotatePointForward(bends.getEndOffset()));
            for (int i = 0; i < bends.pointCount(); ++i) {
                Point3 bpoint = bends.getPoint(i);
                bpoint = rotatePointForward(bpoint);
                bends.setPoint(i, bpoint.getX(), bpoint.getY());
            }
            ec.next();
        }
    }

    /**
     * true selects the forward turn, false the inverse.
     */
    protected Point3 rotatePoint(Point3 p, boolean transform) {
        return ((transform ? rotatePointForward(p) :
                rotatePointBackward(p)));
    }

    /**
     * Rotates about the origin: orientation 1 maps (3, 5) to (-5, 3), 2 negates both coordinates,
     * 3 maps (3, 5) to (5, -3), and any other value returns the point itself.
     */
    protected Point3 rotatePointForward(Point3 p) {
        switch (orientation) {
            case ORIENT_0:
                break;
            case ORIENT_1:
                p = new Point3(-p.getY(), p.getX());
                break;
            case 2:
                p = new Point3(-p.getX(), -p.getY());
                break;
            case 3:
                p = new Point3(p.getY(), -p.getX());
                break;
        }
        return p;
    }

    /**
     * Exact inverse of rotatePointForward; e.g. orientation 1 maps (-5, 3) back to (3, 5).
     */
    protected Point3 rotatePointBackward(Point3 p) {
        switch (orientation) {
            case ORIENT_0:
                break;
            case ORIENT_1:
                p = new Point3(p.getY(), -p.getX());
                break;
            case 2:
                p = new Point3(-p.getX(), -p.getY());
                break;
            case 3:
                p = new Point3(-p.getY(), p.getX());
                break;
        }
        return p;
    }

    /**
     * Restores only providers that existed, then clears the saved and wrapped references so a
     * later run starts without them.
     */
    private void restorePortStyles(GraphModel g) {
        if (savedFlowHead != null) {
            g.setDataProvider(LayoutKeys2.FLOW_HEAD, savedFlowHead);
            savedFlowHead = null;
            wrappedFlowHead = null;
        }
        if (savedFlowTail != null) {
            g.setDataProvider(LayoutKeys2.FLOW_TAIL, savedFlowTail);
            savedFlowTail = null;
            wrappedFlowTail = null;
        }
    }

    private void adjustLabelsPost(GraphModel g) {
        adjustLabels(g, false);
    }

    /**
     * Remembers each original provider so postProcess can restore it; a missing provider is left
     * unset.
     */
    private void swapPortStyles(GraphModel g) {
        savedFlowHead = g.getDataProvider(LayoutKeys2.FLOW_HEAD);
        if (savedFlowHead != null) {
            wrappedFlowHead = new PortSideAccessor(savedFlowHead);
            g.setDataProvider(LayoutKeys2.FLOW_HEAD, wrappedFlowHead);
        }
        savedFlowTail = g.getDataProvider(LayoutKeys2.FLOW_TAIL);
        if (savedFlowTail != null) {
            wrappedFlowTail = new PortSideAccessor(savedFlowTail);
            g.setDataProvider(LayoutKeys2.FLOW_TAIL, wrappedFlowTail);
        }
    }

    private void adjustLabelsPre(GraphModel g) {
        adjustLabels(g, true);
    }

    /**
     * Node labels come from NodeTextKey for each node and edge labels from NodeLabelKey for each
     * edge; each label is moved by its center, so swapping its box size does not shift it.
     */
    private void adjustLabels(GraphModel g, boolean transform) {
        // NODE LABELS
        CostFunction ntKey = g.getDataProvider(LabelKeyRegistry.NodeTextKey);
        if (ntKey != null) {
            NodeIterator iter = g.nodeIterator();
            while (iter.hasNext()) {
                NodeRecord[] rr = (NodeRecord[]) ntKey.get(iter.node());
                if ((rr != null) &&
                        (rr.length > 0)) {
                    for (int i = 0; i < rr.length; ++i) {
                        NodeRecord r = rr[i];
                        adjustNodeLabel(r, transform);
                    }
                }
                iter.next();
            }
        }

        // EDGE LABELS
        CostFunction nlKey = g.getDataProvider(LabelKeyRegistry.NodeLabelKey);
        if (nlKey != null) {
            EdgeCursor cursor = g.edgeCursor();
            while (cursor.hasNext()) {
                Edge e = cursor.edge();
                NodeRecord[] rr = (NodeRecord[]) nlKey.get(e);
                if (rr != null) {
                    for (int i = 0; i < rr.length; ++i) {
                        NodeRecord r = rr[i];
                        adjustPortLabel(r, transform);
                    }
                }
                cursor.next();
            }
        }
    }

    /**
     * Rotates the label center, swaps the size for quarter turns and re-derives the corner from
     * the new size. For orientation 2 the x coordinate is negated again, so only y is flipped:
     * center (4, 6) becomes (-4, -6) and the box is placed around (4, -6), and the inverse call
     * maps (4, -6) back to (4, 6).
     */
    private void adjustNodeLabel(NodeRecord r, boolean transform) {
        Point3 pp = new Point3(r.getX() + r.getWidth() / 2.0, r.getY() + r.getHeight() / 2.0);
        pp = rotatePoint(pp, transform);
        if (isTransposed()) {
            r.setSize(r.getHeight(), r.getWidth());
        }
        if (orientation == 2) {
            r.setLocation(-pp.getX() - r.getWidth() / 2.0, pp.getY() - r.getHeight() / 2.0);
        } else {
            r.setLocation(pp.getX() - r.getWidth() / 2.0, pp.getY() - r.getHeight() / 2.0);
        }
    }

    /**
     * Uses the same center rotation as adjustNodeLabel, but orientation 2 flips both coordinates
     * and recodes the placement byte.
     */
    private void adjustPortLabel(NodeRecord r, boolean transform) {
        Point3 pp = new Point3(r.getX() + r.getWidth() / 2.0, r.getY() + r.getHeight() / 2.0);
        pp = rotatePoint(pp, transform);
        if (isTransposed()) {
            r.setSize(r.getHeight(), r.getWidth());
        }
        r.setLocation(pp.getX() - r.getWidth() / 2.0, pp.getY() - r.getHeight() / 2.0);
        if (orientation == 2) {
            // keep the low three bits, swap the 0x10 and 0x20 placement bits
            int metrics = r.getPosition() & 7;
            // Bit 0x08 is carried over unchanged and bits above 0x20 are dropped. Example: 0x11
            // becomes 0x21, and the inverse call turns it back into 0x11.
            int layout = r.getPosition() & 0x38;
            if ((layout & 8) != 0) {
                metrics |= 8;
            }
            if ((layout & 0x10) != 0) {
                metrics |= 0x20;
            }
            if ((layout & 0x20) != 0) {
                metrics |= 0x10;
            }
            r.setPosition((byte) metrics);
        }
    }

    /**
     * Returns a new Insets in every case, with the sides moved to follow the turn; e.g.
     * orientation 1 turns top 1, left 2, bottom 3, right 4 into top 2, left 3, bottom 4, right 1.
     */
    public Insets rotateInsets(Insets insets) {
        switch (orientation) {
            case ORIENT_1:
                insets = new Insets(insets.left, insets.bottom, insets.right, insets.top);
                break;
            case 2:
                insets = new Insets(insets.bottom, insets.left, insets.top, insets.right);
                break;
            case 3:
                insets = new Insets(insets.right, insets.top, insets.left, insets.bottom);
                break;
            case ORIENT_0:
            default:
                insets = new Insets(insets.top, insets.left, insets.bottom, insets.right);
                break;
        }
        return insets;
    }

    /**
     * Quarter turns swap width and height; every other orientation returns a copy.
     */
    public Point2 rotateSize(Point2 size) {
        switch (orientation) {
            case ORIENT_1:
            case 3:
                size = new Point2(size.getHeight(), size.getWidth());
                break;
            case ORIENT_0:
            default:
                size = new Point2(size.getWidth(), size.getHeight());
                break;
        }
        return size;
    }

    /**
     * Provider wrapper that passes values through unless they are Point2 sizes, which it turns
     * with rotateSize; the current orientation is read at each lookup.
     */
    class SizeRotatingAccessor extends Mapper {
        CostFunction delegate;

        SizeRotatingAccessor(CostFunction delegate) {
            this.delegate = delegate;
        }

        public Object get(Object x) {
            Object result = delegate.get(x);
            if (result instanceof Point2) {
                result = rotateSize((Point2) result);
            }
            return result;
        }
    }

    /**
     * Same pattern for Insets values, using rotateInsets.
     */
    class InsetsRotatingAccessor extends Mapper {
        CostFunction delegate;

        InsetsRotatingAccessor(CostFunction delegate) {
            this.delegate = delegate;
        }

        public Object get(Object x) {
            Object result = delegate.get(x);
            if (result instanceof Insets) {
                result = rotateInsets((Insets) result);
            }
            return result;
        }
    }

    /**
     * Translates port side constraints into the rotated frame; null or unset styles and unknown
     * sides are returned unchanged, and the reversed flag is kept in every result.
     */
    private class PortSideAccessor extends Mapper {
        CostFunction delegate;

        PortSideAccessor(CostFunction delegate) {
            this.delegate = delegate;
        }

        public Object get(Object arg0) {
            BendFactory style = (BendFactory) delegate.get(arg0);
            if ((style != null) &&
                    (!style.isUnset())) {
                int side = style.getSide();
                boolean reversed = style.isReversed();
                switch (getOrientation()) {
                    case ORIENT_0: {
                        return style;
                    }
                    // Orientation 1 maps side 1 to 4, 4 to 2, 2 to 8 and 8 to 1.
                    case ORIENT_1: {
                        switch (side) {
                            case 1:
                                return BendFactory.of((byte) 4, reversed);
                            case 2:
                                return BendFactory.of((byte) 8, reversed);
                            case 4:
                                return BendFactory.of((byte) 2, reversed);
                            case 8:
                                return BendFactory.of((byte) 1, reversed);
                        }
                        break;
                    }
                    case 2: {
                        // handled by the switch below
                        break;
                    }
                    // Orientation 3 runs the opposite cycle: 1 to 8, 8 to 2, 2 to 4 and 4 to 1.
                    case 3: {
                        switch (side) {
                            case 1:
                                return BendFactory.of((byte) 8, reversed);
                            case 2:
                                return BendFactory.of((byte) 4, reversed);
                            case 4:
                                return BendFactory.of((byte) 1, reversed);
                            case 8:
                                return BendFactory.of((byte) 2, reversed);
                        }
                        break;
                    }
                    default: {
                        return style;
                    }
                }
                // Reached for orientation 2 and for unmatched sides in orientations 1 and 3: sides
                // 1 and 2 trade places, and 4 and 8 stay as they are.
                switch (side) {
                    case 1:
                        return BendFactory.of((byte) 2, reversed);
                    case 2:
                        return BendFactory.of((byte) 1, reversed);
                    case 4:
                        return style;
                    case 8:
                        return style;
                }
            }
            return style;
        }
    }
}
