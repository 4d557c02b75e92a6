package com.welneria.layout.hierarchic.align;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.control.Cancellation;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.Timer;

/**
 * A row compactor which iteratively shifts groups of nodes within their rows
 * to reduce the weighted total edge length.
 * 
 * <p>
 * Each iteration sweeps the rows top-down towards the upper neighbors,
 * bottom-up towards the lower neighbors and top-down once more towards all
 * neighbors, then relaxes single nodes. Afterwards chains of nodes with single
 * predecessors and successors are straightened.
 * </p>
 */
public class IterativeCompactor extends AbstractLayerer {
    static final boolean DEBUG = false;

    private boolean snapToGrid = false;

    /** current grid cell unit size */
    private double gridUnit;

    /** row based grid unit */
    private double rowGridUnit;

    /** weight for edges between two dummy nodes */
    private double regularEdgeWeight = 10;

    /** weight for edges between a dummy node and a regular node */
    private double dummyEdgeWeight = 2;

    static final double EPSILON = 1e-5;

    /** Maps each node to its right neighbor in its row. */
    protected NodeIntMap leftNeighbors;

    /** Maps each node to its left neighbor in its row. */
    protected NodeIntMap rightNeighbors;

    /** maximum number of iterations to perform */
    private int maxIterations = 1;

    Timer initializeTimer = new Timer(DEBUG), sweepTimer = new Timer(DEBUG),
            constraintTimer = new Timer(DEBUG),
            chainCollectTimer = new Timer(DEBUG), mergeTimer = new Timer(DEBUG),
            finalizeTimer = new Timer(DEBUG), sweepPassTimer = new Timer(DEBUG),
            chainBuildTimer = new Timer(DEBUG), barycenterTimer = new Timer(
                    DEBUG),
            clampTimer = new Timer(DEBUG), energyTimer = new Timer(DEBUG),
            assignTimer = new Timer(DEBUG);

    /**
     * Initializes the grid units and the neighbor tables for a new layout
     * operation.
     */
    protected void initialize() {
        this.initializeTimer.toggle();
        this.gridUnit = Math.max(this.getRelatedEdgeDistance(), this.getEdgeDistance());
        // A unit below 1 would make the snap grid overly fine; the minimum is 1.
        if (this.gridUnit < 1) {
            this.gridUnit = 1;
        }
        // Row grid unit is the node distance rounded down to a whole number of grid units.
        // Example: node distance 25, grid 10 gives 20; a node distance below one grid unit gives
        // 0.
        this.rowGridUnit = ((int) (this.getNodeDistance() / this.gridUnit)) * this.gridUnit;

        this.leftNeighbors = ArrayNodeMaps.create(new Object[this.graph.nodeCount()]);
        this.rightNeighbors = ArrayNodeMaps.create(new Object[this.graph.nodeCount()]);
        this.initializeTimer.toggle();
    }

    /**
     * Places the nodes of each row, then sweeps over the rows as long as the
     * total edge length decreases and the iteration limit is not reached.
     * Finally straightens the chains.
     */
    protected void compactRows(final NodeList[] rows, final CostFunction nip) {
        this.sweepTimer.toggle();

        this.initialize();

        // set up coordinate system for sweeps
        this.assignCoordinates(rows);

        // perform improvement steps until the total edge length stops decreasing
        double prevEnergy, currEnergy;
        int iterCount = 0;
        int i;

        currEnergy = this.totalEdgeLength();
        prevEnergy = Double.POSITIVE_INFINITY;
        // Stops once an iteration fails to lower the weighted length, so the loop also ends for an
        // unlimited iteration count.
        while (iterCount < this.maxIterations && currEnergy < prevEnergy) {
            Cancellation.check();
            // Starts at row 1 because row 0 has no upper neighbors to be pulled towards.
            for (iterCount++, prevEnergy = currEnergy, i = 1; i < rows.length; ++i) {
                // top-down sweep towards upper neighbors
                this.sweepChains(this.groupChains(rows[i], -1), -1);
            }

            // bottom-up sweep
            for (i = rows.length - 2; i >= 0; --i) {
                // Starts at the second-to-last row, since the last row has no lower neighbors.
                this.sweepChains(this.groupChains(rows[i], 1), 1);
            }

            // top-down sweep no top or bottom
            for (i = 1; i < rows.length - 1; ++i) {
                this.sweepChains(this.groupChains(rows[i], 0), 0);
            }

            // relax single node positions
            this.propagatePositions();

            currEnergy = this.totalEdgeLength();
        }

        Cancellation.check();
        // Straightening runs once after the sweeps, so its alignment is not undone by them.
        this.resolveConflicts(this.buildChains());

        this.sweepTimer.toggle();
    }

    /**
     * Releases the neighbor tables used during a compaction run.
     */
    protected void clearNeighbors() {
        this.graph.disposeNodeMap(this.rightNeighbors);
        this.graph.disposeNodeMap(this.leftNeighbors);
    }

    /**
     * Straightens the given chains: each chain is split into blocks of nodes
     * which can share one x coordinate, and each block is aligned. Repeats as
     * long as a pass moved nodes.
     * 
     * @return whether any node was moved
     */
    protected boolean resolveConflicts(final NodeList2 chains) {
        this.constraintTimer.toggle();
        boolean didRealign, anyRealign = false;

        final double[] bBounds = new double[2], // current block bounds
        iBounds = new double[2], // current node bounds
        tBounds = new double[2]; // test bounds
        PathCursor p;
        do {
            // Repeats until a full pass over all chains moves no node by more than the balance
            // threshold.
            for (didRealign = false, p = chains.cursor(); p.ok();) {
                final NodeList chain = (NodeList) p.current();

                Node2 i = chain.firstNode();
                bBounds[0] = this.computeLimit(i, true);
                bBounds[1] = this.computeLimit(i, false);

                // initial scan position is block first
                ListCell bCurr = chain.firstCell();
                for (ListCell t = chain.firstCell().succ(); t != null; t = t.succ()) {
                    i = (Node2) t.value();
                    iBounds[0] = this.computeLimit(i, true);
                    iBounds[1] = this.computeLimit(i, false);

                    tBounds[0] = Math.max(bBounds[0], iBounds[0]);
                    tBounds[1] = Math.min(bBounds[1], iBounds[1]);

                    // An empty intersection means this node cannot share one x with the block, so
                    // the block ends before it.
                    if (tBounds[1] < tBounds[0]) {
                        // CASE: node does not fit into the current block

                        // process block
                        final ListCell n = t.pred();
                        // Only blocks of two or more nodes are balanced; a single node needs no
                        // alignment.
                        if (n != null && n != bCurr) {
                            anyRealign |= didRealign |= this.balanceBlock(
                                    bCurr, n, bBounds);
                        }

                        // start a new block at this node
                        bCurr = t;
                        bBounds[0] = iBounds[0];
                        bBounds[1] = iBounds[1];
                    } else {
                        // CASE: node fits into the current block, narrow its bounds
                        bBounds[0] = tBounds[0];
                        bBounds[1] = tBounds[1];
                    }
                }

                // balance the last block
                anyRealign |= didRealign |= this.balanceBlock(bCurr, chain
                        .lastCell(), bBounds);

                p.next();
            }
        } while (didRealign);
        this.constraintTimer.toggle();

        return anyRealign;
    }

    /**
     * Collects maximal chains of chainable nodes. Chains with only one node are
     * dropped.
     */
    protected NodeList2 buildChains() {
        this.chainCollectTimer.toggle();
        NodeIntMap flags = ArrayNodeMaps.create(new Object[this.graph
                .nodeCount()]);
        NodeList2 chains = new NodeList2();

        for (NodeIterator p = this.graph.nodes(); p.ok(); p.next()) {
            Node2 i = p.node();
            if (flags.get(i) == null && this.isChainable(i)) {
                // walk up to the first node of the chain
                for (; i.inDegree() == 1 && this.isChainable(i.predecessors().node()); i = i
                        .predecessors().node()) {
                }

                NodeList chain = new NodeList();
                chain.add(i);
                flags.set(i, chain);

                for (; i.outDegree() == 1
                        && this.isChainable(i = i.successors().node());) {
                    chain.add(i);
                    flags.set(i, chain);
                }

                if (chain.size() > 1) {
                    chains.add(chain);
                }
            }
        }
        this.chainCollectTimer.toggle();

        return chains;
    }

    /**
     * Moves all nodes from the first to the last given cell onto one x
     * coordinate within the given bounds.
     * 
     * @return whether a node moved noticeably
     */
    protected boolean balanceBlock(ListCell bCurr, final ListCell last,
            final double[] bounds) {
        this.mergeTimer.toggle();

        boolean anyRealign = false;
        double center;

        // A one-node block needs no move and counts as no realignment.
        if (bCurr == last) {
            // CASE: trivial
        	this.mergeTimer.toggle();

            return false;
        }

        final Node2 x = (Node2) bCurr.value(); // block first
        final Node2 y = (Node2) last.value();

        center = (bounds[0] + bounds[1]) / 2.0;

        // NOTE: only perform bounds-analysis to align to lower or upper bound
        if (bounds[0] <= -Double.MAX_VALUE)
        // CASE: did not have enough reference to determine lower-bound
        {
            // NOTE: align to the leftmost of the block ends and their outer neighbors
            bounds[0] = Math.min(this.graph.getCenterX(x), this.graph.getCenterX(y));
            double z = bounds[0];
            if (x.inDegree() == 1) {
                z = Math.min(z, this.graph.getCenterX(x.predecessors().node()));
            }
            if (y.outDegree() == 1) {
                z = Math.min(z, this.graph.getCenterX(y.successors().node()));
            }

            bounds[0] = z;
            if (bounds[0] > bounds[1]) {
                // NOTE: no sense in aligning to the right
                bounds[0] = bounds[1];
            }

            // Without a left bound the block aligns to its leftmost reference instead of the
            // midpoint of an unbounded range.
            center = bounds[0];
        }

        if (bounds[1] >= Double.MAX_VALUE) {
            // CASE: did not have enough reference to determine upper-bound

            // NOTE: align to the rightmost of the block ends and their outer neighbors
            bounds[1] = Math.max(this.graph.getCenterX(x), this.graph.getCenterX(y));
            double z = bounds[1];
            if (x.inDegree() == 1) {
                z = Math.max(z, this.graph.getCenterX(x.predecessors().node()));
            }
            if (y.outDegree() == 1) {
                z = Math.max(z, this.graph.getCenterX(y.successors().node()));
            }

            bounds[1] = z;
            if (bounds[1] < bounds[0]) {
                // NOTE: no sense in aligning to the left
                bounds[1] = bounds[0];
            }

            // When both sides are unbounded this right alignment wins, being applied last.
            center = bounds[1];
        }

        // -- align entire block
        do {
            final Node2 p = (Node2) bCurr.value();
            // Only moves over 5 units count as realignment, so tiny shifts cannot keep the
            // straightening loop running.
            if (!anyRealign && Math.abs(this.graph.getCenterX(p) - center) > 5.0) {
                anyRealign = true;
            }

            this.graph.setNodeCenterXY(p, center, this.graph.getCenterY(p));
        } while ((bCurr = bCurr.succ()) != last.succ());

        this.mergeTimer.toggle();

        return anyRealign;
    }

    /**
     * A node is chainable if it has one predecessor and at most one successor,
     * or one successor and at most one predecessor.
     */
    protected boolean isChainable(final Node2 x) {
        if (x.inDegree() == 1) {
            return x.outDegree() < 2;
        }

        if (x.outDegree() == 1) {
            return x.inDegree() < 2;
        }

        return false;
    }

    /**
     * Moves single nodes towards the weighted average position of their
     * neighbors until no node moves any more or the pass limit is reached.
     */
    protected void propagatePositions() {
        this.finalizeTimer.toggle();

        final NodeList q = new NodeList(this.graph.nodes());
        final boolean present[] = new boolean[this.graph.nodeCount()];

        Node2 x;
        double e;

        // The pass limit is the square of the node count, so the relaxation ends even if nodes
        // keep moving.
        for (int passCount = 0; passCount < this.graph.nodeCount()
                * this.graph.nodeCount()
                && !q.isEmpty(); ++passCount) {
            x = q.popNode();
            // present marks a node as dequeued; only such neighbors are re-appended, which keeps a
            // node from being queued twice.
            present[x.index()] = true;

            e = this.clampShift(x, this.averageDisplacement(x, x.edges()));
            if (Math.abs(e) > EPSILON) {
                this.moveNode(x, e);

                // requeue neighbors which are no longer queued
                for (NodeIterator p = x.neighbors(); p.ok(); p.next()) {
                    if (present[p.node().index()]) {
                        present[p.node().index()] = false;

                        q.appendNode(p.node());
                    }
                }
            }
        }

        this.finalizeTimer.toggle();
    }

    /**
     * Shifts each group of nodes in the direction of its average force, as far
     * as the neighbor on that side allows.
     */
    protected void sweepChains(final NodeList2 chains, final int dir) {
        this.sweepPassTimer.toggle();

        for (PathCursor p = chains.cursor(); p.ok();) {
            final NodeList chain = (NodeList) p.current();
            double e = this.averageForce(chain.cursor(), dir);
            // A zero force takes the right branch, where clampShift leaves it 0.
            if (e < 0) {
                // -- shift left as far as the left neighbor allows
                e = this.clampShift(chain.firstNode(), e);
                this.moveChain(chain.cursor(), e);
            } else {
                // -- shift right as far as the right neighbor allows
                e = this.clampShift((Node2) chain.last(), e);
                this.moveChain(chain.cursor(), e);
            }
            p.next();
        }

        this.sweepPassTimer.toggle();
    }

    /**
     * Groups the nodes of a row: starts with one group per node and merges
     * adjacent groups which touch and whose average force is not smaller on
     * the left group than on the right one.
     */
    protected NodeList2 groupChains(final NodeList p,
            final int dir) {
        this.chainBuildTimer.toggle();

        final NodeList2 groups = new NodeList2();
        ListCell cc, cn;
        NodeList cg, cgn; // current;next
        int push = 0;

        for (NodeIterator i = p.nodes(); i.ok(); i.next()) {
            cg = new NodeList();
            cg.add(i.node());
            groups.add(cg);
        }

        // merge adjacent groups until nothing changes
        for (boolean merged = true; merged;) {
            merged = false;

            for (cc = groups.firstCell(); cc != null; cc = cn) {
                cg = (NodeList) cc.value();
                cn = cc.succ();
                if (cn != null) {
                    cgn = (NodeList) cn.value();

                    // Merging joins groups whose forces meet or diverge, so they move together
                    // instead of colliding.
                    if (this.hasSlack((Node2) cg.last(), cgn.firstNode())
                            && this.averageForce(cg.cursor(), dir) >= this.averageForce(cgn.cursor(), dir)) {
                        // CASE: merge current to next
                        merged = true;
                        cg.appendAll(cgn.cursor());
                        groups.removeCell(cn);

                        // Skips past the removed cell; the merged group is compared to its new
                        // successor in the next pass of the outer loop.
                        cn = cn.succ();
                    }
                }
            }
        }

        this.chainBuildTimer.toggle();

        return groups;
    }

    /**
     * Returns whether two adjacent nodes touch, i.e. the gap between them is
     * not larger than their required separation.
     */
    protected boolean hasSlack(final Node2 n1, final Node2 n2) {
        // leftNeighbors holds the right neighbor, so a match means n2 lies right of n1.
        if (this.leftNeighbors.get(n1) == n2) {
            // CASE: n2 follows n1
            return this.getLeftX(n2) - this.getRightX(n1) - EPSILON < this
                    .computeSeparation(n1, false);
        } else if (this.rightNeighbors.get(n1) == n2) {
            // CASE: n2 precedes n1
            return this.getLeftX(n1) - this.getRightX(n2) - EPSILON < this
                    .computeSeparation(n1, true);
        }

        // not adjacent
        return false;
    }

    /**
     * Clamps a shift so that the node keeps the required separation to its
     * neighbor in the direction of the shift.
     */
    protected double clampShift(final Node2 m, double e) {
        this.clampTimer.toggle();
        if (e != 0) {
            if (e < 0) {
                // CASE: move left, visit left constraints
                final Node2 n = (Node2) this.rightNeighbors.get(m);
                if (n != null) {
                    // Max keeps the negative shift no larger than the free gap to the left
                    // neighbor minus its required separation.
                    e = Math.max(e, this.getRightX(n) - this.getLeftX(m)
                            + this.computeSeparation(m, true));
                }
            } else {
                // CASE: move right, visit right constraints
                final Node2 n = (Node2) this.leftNeighbors.get(m);
                if (n != null) {
                    // Min keeps the positive shift within the free gap to the right neighbor.
                    e = Math.min(e, this.getLeftX(n) - this.getRightX(m)
                            - this.computeSeparation(m, false));
                }
            }
        }

        this.clampTimer.toggle();

        return e;
    }

    /**
     * Averages the displacements of the given nodes towards their neighbors:
     * along incoming edges for dir -1, along all edges for dir 0 and along
     * outgoing edges otherwise.
     * 
     * @param p
     *            the nodes of a group
     */
    protected double averageForce(final PathCursor p, final int dir) {
        this.barycenterTimer.toggle();

        double e = 0;
        int count = 0;

        for (p.toFirst(); p.ok(); p.next()) {
            ++count;
            final Node2 x = (Node2) p.current();

            if (dir == -1) {
                e += this.averageDisplacement(x, x.inEdges());
            } else if (dir == 0) {
                e += this.averageDisplacement(x, x.edges());
            } else {
                e += this.averageDisplacement(x, x.outEdges());
            }
        }

        this.barycenterTimer.toggle();

        // Groups are never empty, so count is at least 1.
        return e / count;
    }

    /**
     * Shifts the node horizontally, snapping to the grid if enabled.
     */
    protected void moveNode(final Node2 p, final double tx) {
        double x = this.graph.getCenterX(p) + tx;
        if (this.snapToGrid) {
            if (this.dummyEdges.get(p) == null) {
                // Rounds to the nearest grid multiple, with regular nodes on the coarser row grid.
                // Example: x 27, unit 20 gives 20; x 31 gives 40.
                x = ((int) ((x + this.rowGridUnit / 2.0) / this.rowGridUnit))
                        * this.rowGridUnit;
            } else {
                x = ((int) ((x + this.gridUnit / 2.0) / this.gridUnit))
                        * this.gridUnit;
            }
        }

        this.graph.setNodeCenterXY(p, x, this.graph.getCenterY(p));
    }

    protected void moveChain(final PathCursor p, final double e) {
        for (p.toFirst(); p.ok(); p.next()) {
            this.moveNode((Node2) p.current(), e);
        }
    }

    protected double totalEdgeLength() {
        double l = 0;

        this.energyTimer.toggle();

        // each edge is counted from both of its end nodes
        for (NodeIterator p = this.graph.nodes(); p.ok(); p.next()) {
            for (EdgeCursor q = p.node().edges(); q.ok(); q.next()) {
                final Edge edge = q.edge();
                l += this.edgeWeight(edge)
                        * Math.abs(this.graph.getCenterX(edge.source())
                                - this.graph.getCenterX(edge.target()));
            }
        }

        this.energyTimer.toggle();

        return l;
    }

    /**
     * Weight of an edge depending on how many of its end nodes are dummy nodes.
     */
    protected double edgeWeight(final Edge edge) {
        // A null dummyEdges entry means the node is regular; regular-regular edges weigh 1.
        if (this.dummyEdges.get(edge.source()) == null) {
            if (this.dummyEdges.get(edge.target()) == null) {
                return 1.0;
            } else {
                // CASE: mixed
                return this.dummyEdgeWeight * 1.0;
            }
        } else {
            if (this.dummyEdges.get(edge.target()) == null) {
                // CASE: mixed
                return this.dummyEdgeWeight * 1.0;
            }
        }

        // CASE: both dummy
        return this.regularEdgeWeight * 1.0;
    }

    protected double computeLimit(final Node2 x, final boolean isRight) {
        if (isRight) {
            // lower bound given by the left neighbor
            final Node2 n = (Node2) this.rightNeighbors.get(x);

            // Lowest allowed center: the left neighbor's right side plus separation plus this
            // node's left extent.
            return n == null ? -Double.MAX_VALUE : this.getRightX(n)
                    + this.computeSeparation(x, true) + this.getLeftExtent(x);
        } else {
            // upper bound given by the right neighbor
            final Node2 n = (Node2) this.leftNeighbors.get(x);

            return n == null ? Double.MAX_VALUE : this.getLeftX(n)
                    - this.computeSeparation(x, false) - this.getRightExtent(x);
        }
    }

    /**
     * <p>
     * Returns the required distance between a node and its left (isRight) or
     * right neighbor: the node distance unless both are dummy nodes, otherwise
     * the distance for edges sharing an end node or for unrelated edges.
     * </p>
     */
    protected double computeSeparation(final Node2 x, final boolean isRight) {
        Node2 v = null;
        if (isRight) {
            // A row end has no neighbor and needs no separation.
            if (this.rightNeighbors.get(x) == null) {
                return 0.0;
            } else {
                v = (Node2) this.rightNeighbors.get(x);
            }
        } else {
            if (this.leftNeighbors.get(x) == null) {
                return 0.0;
            } else {
                v = (Node2) this.leftNeighbors.get(x);
            }
        }

        // -- check if either is not a dummy node
        final Edge e1 = (Edge) this.dummyEdges.get(x);
        final Edge e2 = (Edge) this.dummyEdges.get(v);
        // Any separation involving a regular node uses the node distance.
        if (e1 == null || e2 == null) {
            return this.getNodeDistance();
        }

        // -- check if the edges share an end node
        if (e1.source() == e2.source() || e1.target() == e2.source()
                || e1.target() == e2.target()) {
            return this.getRelatedEdgeDistance();
        } else {
            return this.getEdgeDistance();
        }
    }

    protected void assignCoordinates(final NodeList[] rows) {
        this.assignTimer.toggle();

        this.initializeLayers(this.graph, rows);

        double xPos;
        Node2 prev;

        for (int i = 0; i < rows.length; ++i) {
            xPos = 0;
            prev = null;

            for (NodeIterator p = rows[i].nodes(); p.ok(); p.next()) {
                final Node2 curr = p.node();
                // NOTE: record the row order in the neighbor tables
                if (prev != null) {
                    // The row order is recorded before the separation below, which reads the left
                    // neighbor from these tables.
                    this.leftNeighbors.set(prev, curr);
                    this.rightNeighbors.set(curr, prev);
                }

                prev = curr;

                // xPos moves from the previous right margin to this node's center.
                xPos += this.graph.getBounds(curr).getWidth() / 2.
                        + this.getLeftMargin(curr)
                        + this.computeSeparation(curr, true);

                if (this.snapToGrid) {
                    if (this.dummyEdges.get(curr) == null) {
                        xPos = ((int) ((xPos + this.rowGridUnit / 2.0) / this.rowGridUnit))
                                * this.rowGridUnit;
                    } else {
                        xPos = ((int) ((xPos + this.gridUnit / 2.0) / this.gridUnit))
                                * this.gridUnit;
                    }
                }

                this.graph
                        .setNodeCenterXY(curr, xPos, this.graph.getCenterY(curr));
                xPos += this.graph.getBounds(curr).getWidth() / 2.
                        + this.getRightMargin(curr);
            }
        }

        this.assignTimer.toggle();
    }

    protected void setGraph(final GraphModel graph) {
        this.graph = graph;
    }

    /**
     * Weighted average of the horizontal distances from the node to its
     * neighbors along the given edges.
     */
    protected double averageDisplacement(final Node2 x, final EdgeCursor edges) {
        double sum = 0, weightSum;

        Edge edge;
        for (weightSum = 0, edges.toFirst(); edges.ok(); edges
                .next()) {
            edge = edges.edge();
            final double weight = this.edgeWeight(edge);
            weightSum += weight;

            sum += weight
                    * (this.graph.getCenterX(edge.opposite(x)) - this
                            .graph.getCenterX(x));
        }

        // A zero sum also covers a node with no edges, avoiding 0/0.
        return sum == 0 ? 0 : sum / weightSum;
    }
}
