/*
 * Lays out a graph by splitting its nodes into chains and, when one chain does not cover the whole
 * graph, collapsing each chain of more than two nodes into one sized dummy node. The fallback
 * layouter draws each such chain, which is measured and then replaced by a dummy attached to the
 * chain's first node. The group layouter then draws the reduced graph, with the dummies marked
 * through a provider under DUMMY_NODE_KEY. Each chain's nodes and bends are then moved onto its
 * dummy's center, flipped per axis to follow the direction of the dummy edge, and the dummy is
 * removed. Both layouters must be set before layoutSubtrees runs.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.paths.GraphProperties;
import com.welneria.obf.paths.PathDecomposer;
import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CellList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.geom.Point;
import com.welneria.obf.graph.layout.BendList;
import com.welneria.layout.orient.Bounds;
import com.welneria.obf.graph.layout.ComponentRouter;
import com.welneria.layout.orient.EdgeRouter;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.RouterStage;
import com.welneria.obf.graph.util.GraphPruner;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TreeComponentLayouter implements RouterStage {

    //~ Static fields/initializers ------------------------------------------------------

    public static final Object DUMMY_NODE_KEY = "y.layout.tree.TreeComponentLayouter" + ".DUMMY_NODE_DPKEY";

    //~ Instance fields ----------------------------------------------------------------

    private EdgeRouter groupLayouter;
    /**
     * Used for the whole graph in the simple cases, and for each chain before it is measured.
     */
    private EdgeRouter fallbackLayouter;
    /**
     * When set, the whole drawing is mirrored along each axis whose flip balance ends below zero.
     */
    private boolean mirrorSubtrees;

    //~ Constructors -------------------------------------------------------------------

    public TreeComponentLayouter(EdgeRouter fallbackLayouter) {
        // Only the fallback layouter is set here, so canLayout stays false until setGroupLayouter
        // gives a non-null group layouter.
        this.fallbackLayouter = fallbackLayouter;
    }

    //~ Methods ------------------------------------------------------------------------

    public boolean canLayout(GraphModel graph) {
        // The graph is not inspected; the result depends only on whether both layouters are
        // configured.
        return (groupLayouter != null) && (fallbackLayouter != null);
    }

    /**
     * Call canLayout first. With a null group layouter, the call to route in layoutWithDummyKey
     * throws NullPointerException once the graph gets past the early returns.
     */
    public void layoutSubtrees(GraphModel graph) {
        // This partition drives the rest of the method. Index i of this array matches index i of
        // the edge lists built from it below.
        NodeList[] chains = PathDecomposer.partitionChains(graph);

        // a single chain covering all nodes is passed to the fallback layouter
        if ((chains.length == 1) && (chains[0].size() == graph.nodeCount())) {
            // A graph without loops goes straight to the fallback layouter; otherwise the fallback
            // layouter is wrapped in a ComponentRouter.
            if (GraphProperties.hasNoLoops(graph)) {
                fallbackLayouter.route(graph);
            } else {
                new ComponentRouter(fallbackLayouter).route(graph);
            }

            return;
        }

        // A complete graph is handed whole to the fallback layouter and no chains are collapsed.
        if (GraphProperties.isComplete(graph)) {
            fallbackLayouter.route(graph);

            return;
        }

        // Every edge loses its bends before the graph is partitioned a second time.
        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
            graph.clearBends(ec.current());
        }

        // partition again; only this result is used for the following check
        NodeList[] recomputedChains = PathDecomposer.partitionChains(graph);

        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
            graph.clearBends(ec.current());
        }

        // This is the same single-chain test as above, applied to the second partition. Reaching
        // past it means chains will be collapsed.
        if ((recomputedChains.length == 1) && (recomputedChains[0].size() == graph.nodeCount())) {
            if (GraphProperties.hasNoLoops(graph)) {
                fallbackLayouter.route(graph);
            } else {
                new ComponentRouter(fallbackLayouter).route(graph);
            }

            return;
        }

        // The pruner calls bracket the layout steps: the non-root chain nodes are handed to it
        // before layoutWithDummyKey, and removePending runs right after.
        GraphPruner pruner = new GraphPruner(graph);
        // Collects every dummy node created below. The group layouter sees this set through a
        // SetMembershipProvider.
        Set usedNodes = new HashSet();

        // chainEdges[i] holds the edges of chains[i]. Both are indexed together in the loop below.
        ArcList[] chainEdges = PathDecomposer.buildPaths(graph, chains);
        // One SubtreeInfo per collapsed chain, in chain order. The list is read again when the
        // chains are put back.
        List subtrees = new ArrayList();

        // each chain with more than two nodes is laid out alone and replaced
        // by a dummy node of its size
        pruner.removeAllNodes();

        for (int i = 0; i < chains.length; i++) {
            NodeList chain = chains[i];
            ArcList arcs = chainEdges[i];

            chain.first();

            // Chains of one or two nodes are left as they are and get no dummy. For example, a
            // chain of 3 nodes is collapsed, but one of 2 is not.
            if (chain.size() > 2) {
                GraphPruner.restoreEdges(graph, arcs.edges());

                // Taken before the fallback layout. Its top-left corner becomes the dummy's
                // starting location.
                Rectangle graphBounds = graph.getBoundingBox();

                fallbackLayouter.route(graph);

                // The minimums start at Double.MAX_VALUE and the maximums at -Double.MAX_VALUE, so
                // the first point measured sets both. Because the chain has more than two nodes,
                // at least two non-root nodes are always measured.
                double minX = Double.MAX_VALUE;
                double minY = Double.MAX_VALUE;
                double maxX = -Double.MAX_VALUE;
                double maxY = -Double.MAX_VALUE;
                NodeIterator it = chain.iterator();

                // root node of subtree is skipped
                for (it.next(); it.valid(); it.next()) {
                    // The box covers the full rectangle of each non-root node. For example, nodes
                    // at (0,0) and (50,40), each 30 by 20, give a box from (0,0) to (80,60), 80 by
                    // 60 in size.
                    Bounds nodeBounds = graph.getBounds(it.node());

                    minX = Math.min(minX, nodeBounds.getX());
                    minY = Math.min(minY, nodeBounds.getY());
                    maxX = Math.max(maxX,
                                    nodeBounds.getX() + nodeBounds.getWidth());
                    maxY = Math.max(maxY,
                                    nodeBounds.getY() + nodeBounds.getHeight());
                }

                // Bend points widen the box as bare points, with no size of their own.
                for (EdgeCursor ec = arcs.edges(); ec.valid(); ec.next()) {
                    BendList path = graph.getBends(ec.current());

                    for (int pi = 0; pi < path.size(); pi++) {
                        Point nodePoint = path.get(pi);

                        minX = Math.min(minX, nodePoint.x);
                        minY = Math.min(minY, nodePoint.y);
                        maxX = Math.max(maxX, nodePoint.x);
                        maxY = Math.max(maxY, nodePoint.y);
                    }
                }

                chain.iterator().next();

                // The dummy takes the box's size, so the group layouter reserves room for the
                // whole chain without its root.
                Node dummy = graph.createNode();

                usedNodes.add(dummy);

                Bounds layout = graph.getBounds(dummy);

                layout.setSize(maxX - minX, maxY - minY);
                layout.setLocation(graphBounds.x, graphBounds.y);

                // This edge joins the chain's root to the dummy. Its routed direction later
                // decides the flip and the orientation of the root's edges.
                Edge chainRoot = graph.newEdge(chain.first(), dummy);

                // reset configuration
                pruner.removeNodes(chain);
                pruner.removeAllNodes();

                // bounds is kept in the fallback layout's coordinates. Its center is the point the
                // chain is moved away from.
                SubtreeInfo info = new SubtreeInfo();

                info.dummyEdge = chainRoot;
                info.dummyNode = dummy;
                info.bounds = new Rectangle2D.Double(minX, minY, maxX - minX,
                                                     maxY - minY);
                info.chain = chain;
                info.chainEdges = arcs;

                subtrees.add(info);
            }
        }

        pruner.removePending();

        // hide all subtree nodes except their roots
        for (int si = 0; si < subtrees.size(); si++) {
            SubtreeInfo subinfo = (SubtreeInfo) subtrees.get(si);
            NodeIterator nit = subinfo.chain.iterator();

            for (nit.next(); nit.valid(); nit.next()) {
                // Only the root of each chain stays; it is the end of the dummy edge.
                pruner.removeNode(nit.node());
            }
        }

        // The reduced graph holds the uncollapsed nodes, the chain roots and the dummies. The
        // dummies are recognisable through contains on the provider.
        layoutWithDummyKey(graph, new SetMembershipProvider(usedNodes));
        pruner.removePending();

        // Each collapsed chain adds plus or minus its node count per axis, minus when it is
        // flipped on that axis. For example, on x a flipped chain of 5 and an unflipped chain of 3
        // give -5 + 3 = -2, so x is mirrored at the end.
        int nodeShift_x = 0;
        int nodeShift_y = 0;

        // insert all sub trees based on computed bounds
        for (int si = 0; si < subtrees.size(); si++) {
            SubtreeInfo subinfo = (SubtreeInfo) subtrees.get(si);
            // The first bend of the dummy edge, if it has one, is kept so it can be put in front
            // of the root's chain edges later.
            BendList rootEdge = graph.getBends(subinfo.dummyEdge);
            Point rootEdgeRootPoint = (rootEdge.size() > 0) ? rootEdge.first() : null;
            boolean rootEdgeIsHorizontal;

            // The dummy edge counts as horizontal when its first segment spans more in x than in
            // y. Ties count as vertical. For example, source (0,0) and bend (30,10) give 30 > 10,
            // which is horizontal.
            if (rootEdge.size() > 0) {
                Point rootCorner = graph.getSourcePoint(subinfo.dummyEdge);
                Point dummyCorner = rootEdge.get(0);

                rootEdgeIsHorizontal = (Math.abs(rootCorner.x - dummyCorner.x) > Math.abs(rootCorner.y - dummyCorner.y));
            } else {
                Point rootCorner = graph.getSourcePoint(subinfo.dummyEdge);
                Point dummyCorner = graph.getTargetPoint(subinfo.dummyEdge);

                rootEdgeIsHorizontal = Math.abs(rootCorner.x - dummyCorner.x) > Math.abs(rootCorner.y - dummyCorner.y);
            }

            Bounds bounds = graph.getBounds(subinfo.dummyNode);

            // subtree positions are moved from the center of the measured
            // bounds to the center of the dummy node
            double nodeWidth = subinfo.bounds.getCenterX();
            // nodeWidth and nodeHeight hold the center of the measured box. dummyWidth and
            // dummyHeight hold the center of the dummy after the group layout.
            double nodeHeight = subinfo.bounds.getCenterY();
            double dummyWidth = bounds.getX() + (bounds.getWidth() / 2d);
            double dummyHeight = bounds.getY() + (bounds.getHeight() / 2d);
            double nodeX;
            double nodeY;
            NodeIterator nit = subinfo.chain.iterator();

            graph.getBounds(nit.node());

            // A flip is chosen per axis when the dummy lies at smaller x (or smaller y) than the
            // root. Both flags are read before resetEdgeLayout is called on the dummy edge.
            boolean changeX = (graph.getTargetPoint(subinfo.dummyEdge).x < graph.getSourcePoint(subinfo.dummyEdge).x);
            boolean changeY = (graph.getTargetPoint(subinfo.dummyEdge).y < graph.getSourcePoint(subinfo.dummyEdge).y);

            graph.resetEdgeLayout(subinfo.dummyEdge);

            // Larger chains weigh more in the mirroring vote.
            if (changeX) {
                nodeShift_x += -subinfo.chain.size();
            } else {
                nodeShift_x += subinfo.chain.size();
            }

            if (changeY) {
                nodeShift_y += -subinfo.chain.size();
            } else {
                nodeShift_y += subinfo.chain.size();
            }

            // Each non-root node gets new center = dummy center ± (old center − box center), with
            // minus when flipped. For example, box center x 100, child center 130 and dummy center
            // 500 give 530, or 470 when flipped.
            for (nit.next(); nit.valid(); nit.next()) {
                // translates subtree positions relative to new center
                Bounds childBounds = graph.getBounds(nit.node());
                double childX = childBounds.getX() + (childBounds.getWidth() / 2d);
                double childY = childBounds.getY() + (childBounds.getHeight() / 2d);

                if (changeX) {
                    nodeX = dummyWidth - (childX - nodeWidth);
                } else {
                    nodeX = dummyWidth + (childX - nodeWidth);
                }

                if (changeY) {
                    nodeY = dummyHeight - (childY - nodeHeight);
                } else {
                    nodeY = dummyHeight + (childY - nodeHeight);
                }

                // setLocation takes the top-left corner, so half the size is subtracted from the
                // new center.
                childBounds.setLocation(nodeX - (childBounds.getWidth() / 2d),
                                        nodeY - (childBounds.getHeight() / 2d));
            }

            // translate edge positions by new center
            List tmp = new ArrayList(6);

            // The same mapping as for the nodes is applied to each bend of the chain's edges.
            for (EdgeCursor ec = subinfo.chainEdges.edges(); ec.valid();
                    ec.next()) {
                BendList path = graph.getBends(ec.current());

                // The points are gathered in tmp before path is cleared, so the loop never reads a
                // list it is rewriting.
                tmp.clear();

                for (int pi = 0; pi < path.size(); pi++) {
                    Point nodePoint = path.get(pi);
                    double pointX;
                    double pointY;

                    if (changeX) {
                        pointX = dummyWidth - (nodePoint.x - nodeWidth);
                    } else {
                        pointX = dummyWidth + (nodePoint.x - nodeWidth);
                    }

                    if (changeY) {
                        pointY = dummyHeight - (nodePoint.y - nodeHeight);
                    } else {
                        pointY = dummyHeight
                                + (nodePoint.y - nodeHeight);
                    }

                    tmp.add(new Point(pointX, pointY));
                }

                path.clear();

                for (int pi = 0; pi < tmp.size(); pi++) {
                    Point point = (Point) tmp.get(pi);

                    path.add(point.x, point.y);
                }

                // special case: edge starts at the root node of the subtree
                if (ec.current().source() == subinfo.chain.first()) {
                    // The chain root's outgoing edges first gain the dummy edge's first bend, then
                    // get a single corner that fits the dummy edge's orientation.
                    if (rootEdgeRootPoint != null) {
                        path.addFirst(rootEdgeRootPoint);
                    }

                    Point sourcePoint = graph.getSourcePoint(ec.current());
                    // The corner is aimed at the first bend, or at the edge's target point when
                    // there are no bends.
                    Point targetPoint = (path.size() > 0) ? path.get(0)
                                         : graph.getTargetPoint(ec.current());
                    CellList nodePath = graph.getPath(ec.current());

                    // Horizontal takes (target x, source y), so the edge leaves the root
                    // horizontally; otherwise it takes (source x, target y). For example, source
                    // (0,0) and target (40,25) give (40,0) or (0,25).
                    if (rootEdgeIsHorizontal) {
                        nodePath.setCorner(new Point(targetPoint.x,
                                                      sourcePoint.y));
                    } else {
                        nodePath.setCorner(new Point(sourcePoint.x,
                                                      targetPoint.y));
                    }

                    graph.setPath(ec.current(), nodePath);
                }
            }

            // Each dummy is removed only after its chain has been moved and its dummy edge has
            // been read.
            graph.removeNode(subinfo.dummyNode);
        }

        // mirror the drawing along each axis with a negative shift balance
        if (getMirrorSubtrees() && ((nodeShift_x < 0) || (nodeShift_y < 0))) {
            // Mirroring covers every node in the graph, not only the moved chains, and each axis
            // is handled on its own.
            for (NodeIterator nit = graph.nodes(); nit.valid(); nit.next()) {
                Node node = nit.node();
                Bounds nodeBounds = graph.getBounds(node);

                // x mirroring
                if (nodeShift_x < 0) {
                    // The new x is -x - width, so the rectangle's right edge maps to its left
                    // edge. For example, x = 10 with width 30 spans -40 to -10, the mirror of 10
                    // to 40.
                    nodeBounds.setLocation(-nodeBounds.getX() - nodeBounds.getWidth(),
                                           nodeBounds.getY());
                }

                // y mirroring
                if (nodeShift_y < 0) {
                    nodeBounds.setLocation(nodeBounds.getX(),
                                           -nodeBounds.getY() - nodeBounds.getHeight());
                }

                // Going through out-edges visits each edge once, through its source. Bends are
                // simply negated, because points have no size.
                for (EdgeCursor ec = node.outEdges(); ec.valid(); ec.next()) {
                    Edge e = ec.current();
                    BendList bends = graph.getBends(e);
                    List mirrored = new ArrayList(bends.size());

                    for (int pi = 0; pi < bends.size(); pi++) {
                        Point bend = bends.get(pi);

                        mirrored.add(new Point(nodeShift_x < 0 ? -bend.x : bend.x,
                                               nodeShift_y < 0 ? -bend.y : bend.y));
                    }

                    bends.clear();

                    for (int pi = 0; pi < mirrored.size(); pi++) {
                        Point point = (Point) mirrored.get(pi);

                        bends.add(point.x, point.y);
                    }

                    CellList path = graph.getPath(e);

                    // Path points are replaced cell by cell, then the path is written back with
                    // setPath.
                    for (ListCell lc = path.firstCell(); lc != null;
                            lc = lc.next()) {
                        Point nodePoint = (Point) lc.value();

                        lc.setValue(new Point(nodeShift_x < 0 ? -nodePoint.x : nodePoint.x,
                                               nodeShift_y < 0 ? -nodePoint.y : nodePoint.y));
                    }

                    graph.setPath(e, path);
                }
            }
        }

        subtrees.clear();
    }

    /**
     * Lays out the graph using the group layouter while the given data provider is
     * registered under {@link #DUMMY_NODE_KEY}.
     */
    protected void layoutWithDummyKey(GraphModel graph, CostFunction dpdummy) {
        // The provider is registered only around the route call, so the group layouter alone sees
        // the dummy marks.
        EdgeRouter layouter = getGroupLayouter();

        graph.setDataProvider(DUMMY_NODE_KEY, dpdummy);
        layouter.route(graph);
        graph.removeDataProvider(DUMMY_NODE_KEY);
    }

    /**
     * Returns the layouter used for the graph in which subtrees are replaced by dummy
     * nodes. <br>
     *
     * @return the layouter used for the graph with dummy nodes
     */
    public EdgeRouter getGroupLayouter() {
        return groupLayouter;
    }

    /**
     * Sets the layouter used for the graph in which subtrees are replaced by dummy
     * nodes. <br>
     *
     * @param groupLayouter the layouter used for the graph with dummy nodes
     */
    public void setGroupLayouter(EdgeRouter groupLayouter) {
        this.groupLayouter = groupLayouter;
    }

    /**
     * Returns the layouter used for graphs that need no subtree handling and for the
     * single subtrees. <br>
     *
     * @return the fallback layouter
     */
    public EdgeRouter getFallbackLayouter() {
        return fallbackLayouter;
    }

    /**
     * Sets the layouter used for graphs that need no subtree handling and for the
     * single subtrees. <br>
     *
     * @param fallbackLayouter the fallback layouter
     */
    public void setFallbackLayouter(EdgeRouter fallbackLayouter) {
        this.fallbackLayouter = fallbackLayouter;
    }

    /**
     * Returns <code>true</code> if the drawing is mirrored along the axes in which
     * the inserted subtrees were mostly flipped. <br>
     *
     * @return <code>true</code> if mirroring is enabled; <code>false</code> otherwise
     */
    public boolean getMirrorSubtrees() {
        return mirrorSubtrees;
    }

    /**
     * Specifies whether the drawing is mirrored along the axes in which the inserted
     * subtrees were mostly flipped. <br>
     *
     * @param mirrorX <code>true</code> to enable mirroring
     */
    public void setMirrorSubtrees(boolean mirrorX) {
        this.mirrorSubtrees = mirrorX;
    }

    //~ Inner Classes ------------------------------------------------------------------

    static final class SubtreeInfo {
        /**
         * The measured box in the fallback layout's coordinates, covering the non-root nodes and
         * the bends.
         */
        public Rectangle2D bounds;
        /**
         * The edge from the chain's root to the dummy. Its end points and bends decide the flip
         * and orientation.
         */
        public Edge dummyEdge;
        public Node dummyNode;
        /**
         * The first node is the root. It stays visible during the group layout and is never moved.
         */
        public NodeList chain;
        public ArcList chainEdges;
    }

    /**
     * Answers only contains. The three other lookups throw UnsupportedOperationException, so
     * readers of DUMMY_NODE_KEY must use contains.
     */
    static final class SetMembershipProvider implements CostFunction {
        private Set set;

        /**
         * Creates a new SetMembershipProvider instance
         */
        SetMembershipProvider(Set s) {
            this.set = s;
        }

        public Object get(Object nodeOrEdge) {
            throw new UnsupportedOperationException("Objects not supported!");
        }

        public boolean contains(Object nodeOrEdge) {
            // Membership uses the set's equals and hashCode, so only the dummy nodes added to
            // usedNodes answer true.
            return set.contains(nodeOrEdge);
        }

        public double getDouble(Object nodeOrEdge) {
            throw new UnsupportedOperationException("doubles not supported!");
        }

        public int getInt(Object nodeOrEdge) {
            throw new UnsupportedOperationException("ints not supported!");
        }
    }
}
