/*
 * Places the nodes of a layered drawing along both axes. compactWithFallback stacks the layers
 * along y, giving each a slot as wide as its widest node or its metrics width. When aligned nodes
 * exist, they keep their y and the rest of their layer is placed around them. compactGraph
 * computes x inside the layers: it maps model nodes to nodes of a fresh network, adds
 * minimum-distance edges between neighbours, layer borders and ordered-item boundaries, and pulls
 * connected nodes together through helper nodes. It then turns the network-simplex result into
 * layout units. compactGraph stores elementInfo and costDelegate for the run and clears them at
 * its end, so costBetween and the edge comparators read those annotations only during that call.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.paths.NetworkSimplex;
import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.util.ArrayNodeMaps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assigns coordinates to the nodes of a layered drawing.
 *
 * <p>Positions inside the layers are obtained from a network-simplex solve on
 * an auxiliary graph: every edge of that graph carries a weight and a minimum
 * distance.  In the final pass the problem is solved twice, the second time on
 * the mirrored network, and the two results are averaged.
 */
public class LayerCompactor implements CoordinateAssigner {

    // -----------------------------------------------------------------------
    // Weights of the network edges
    // -----------------------------------------------------------------------
    private int shortSpacing  = 800;
    /**
     * longSpacing and shortSpacing supply the weight of an edge between two fixed nodes:
     * longSpacing when no ordered items exist, shortSpacing otherwise, as chosen for sinkLength in
     * compactGraph.
     */
    private int longSpacing   = 16000;
    /**
     * Weight of both edges that tie an aligned node to the hub node in compactGraph; at 32000 it
     * is large next to the base edge weight of 40.
     */
    private int maxSpacing    = 32000;
    /**
     * Base weight of a model edge whose ends map to different network nodes; four times this value
     * (160) is added to the middle edge of a node with an odd degree.
     */
    private int bendPenalty   = 40;
    /**
     * Multiplies the largest getWeight of an ordered item into the weight of the spacing edge that
     * spans that item between its boundaries; for example a weight of 0.5 gives 8000.
     */
    private int spacingScale  = 16000;

    /** Integer network units per layout unit. */
    private static final int unitScale = 2520;

    // -----------------------------------------------------------------------
    // Per-run state (valid only during compactGraph())
    // -----------------------------------------------------------------------
    /** Element/edge annotations for the current run. */
    private Analysis elementInfo;
    /** Default fraction of the free space placed before a node inside its layer. */
    private double compressionRatio = 0.5;
    /** Whether the final pass with two mirrored solves is used. */
    private boolean finalPass;
    /** Width used when a layer has no nodes with explicit metrics. */
    private double defaultWidth = 0.0;
    /** Factor applied to the weights of edges between different ordered items. */
    private double compressionRatioValue = 0.0;

    /**
     * Enables the hub node in compactGraph that pulls aligned nodes toward their current x.
     */
    private boolean keepOrder     = true;
    /**
     * Lets compactWithFallback switch to assignMergedPositions when some node is aligned in the
     * top/bottom sense.
     */
    private boolean compactEnabled = true;
    /**
     * Turns on three things in compactGraph: marking the edges of fixed nodes in layers that hold
     * aligned nodes, zero spacing between two aligned neighbours in costBetween, and the per-layer
     * correction in shiftLayerNodes.
     */
    private boolean mergeEnabled   = true;

    /**
     * MODE_ALT changes only the weight of the kind-12 to kind-13 edges collected in segFixups;
     * every other mode gives them weight 1.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ALT  = 1;

    private int mode = MODE_NONE;

    /**
     * Set from the costCalc argument of compactGraph and read by costBetween; when null, every
     * spacing from costBetween is 0.
     */
    private SlackCalculator costDelegate;
    /**
     * Raises the weight of the source-to-sink edge from 1 to 100000000, so the solve weights the
     * distance between the two ends far more heavily.
     */
    private boolean bigWeight = false;
    /**
     * When set, compactGraph marks every model edge as forbidden and scales each edge by its
     * offset difference per layer.
     */
    private boolean verbose   = false;

    public boolean isBigWeight() { return bigWeight; }
    /**
     * Read once per compactGraph run when the source-to-sink edge is created.
     */
    public void    setBigWeight(boolean v) { bigWeight = v; }
    public int     getMode()    { return mode; }
    public void    setMode(int m) { mode = m; }
    public boolean isMergeEnabled() { return mergeEnabled; }
    /**
     * Read by costBetween, shiftLayerNodes and the edge marking in compactGraph, so changing it
     * between runs changes all three together.
     */
    public void    setMergeEnabled(boolean v) { mergeEnabled = v; }
    boolean isKeepOrder()    { return keepOrder;    }
    void    setKeepOrder(boolean v)    { keepOrder = v;    }
    boolean isCompactEnabled()           { return compactEnabled; }
    void    setCompactEnabled(boolean v) { compactEnabled = v;    }

    /**
     * Sets the factor for the weights of edges between different ordered items.
     * Must be in {@code [0, 1]}.
     */
    public void setCompressionRatio(double ratio) {
        // The range check keeps the factor from raising or flipping weights; for example 0.25
        // turns a weight of 40 into 10, and 0 drops such edges from the network.
        if (ratio < 0 || ratio > 1) {
            throw new IllegalArgumentException();
        }
        // Stored apart from compressionRatio, which is the placement fraction used by
        // compressionWeight and is not changed here.
        this.compressionRatioValue = ratio;
    }

    public double getCompressionRatio() {
        return compressionRatioValue;
    }

    public void    setFinalPass(boolean v) { finalPass = v; }
    public boolean isFinalPass()           { return finalPass; }

    // -----------------------------------------------------------------------
    // Node-class queries (static, read-only)
    // -----------------------------------------------------------------------

    /** Returns {@code true} for zero-width nodes of kind 1. */
    private static boolean isFixedNode(Analysis analysis, Node2 node) {
        // A fixed node has zero gap and kind 1; the cast needs the node to belong to a GraphModel,
        // so it is called only on model nodes and never on network nodes.
        return ((GraphModel) node.getGraph()).getNodeGap(node) == 0.0
            && analysis.styleOf(node).getKind() == 1;
    }

    /** Returns {@code true} for nodes of kind 12 or 13. */
    private static boolean isSpecialNode(Analysis analysis, Node2 node) {
        // In compactGraph a kind-12 node opens a group keyed by its anchor and a kind-13 node with
        // the same anchor closes it.
        byte kind = analysis.styleOf(node).getKind();
        return kind == 12 || kind == 13;
    }

    // -----------------------------------------------------------------------
    // Edge marking
    // -----------------------------------------------------------------------

    /**
     * Splits each layer after nodes that continue a chain of fixed nodes and
     * marks every in-edge of the nodes of a part whose source lies outside the
     * range between the previous and the current split position.
     */
    private void markCrossingEdgesForward(BlockGraph blockGraph, Analysis analysis,
            EdgeMap forbidden, int[] posInLayer) {

        // Layer 0 is skipped because the marking compares positions in the previous layer.
        int layerCount = blockGraph.size();
        for (int layer = 1; layer < layerCount; layer++) {
            // lower is the highest split position reached so far in the previous layer; -1 means
            // no lower bound yet. prev counts the nodes already checked, curr is the index of
            // cell.
            int lower = -1;
            int prev = 0;
            int curr = 0;
            // pending trails cell and is advanced only when a part is closed, so the in-edges of
            // each node are checked exactly once.
            ListCell pending = blockGraph.get(layer).getNodes().first();
            for (ListCell cell = pending; cell != null; cell = cell.next()) {

                Node2 node = (Node2) cell.value();
                Node2 pair = null;
                boolean fixed = false;

                // A split is only considered for nodes with a single in-edge; pair is that edge's
                // source.
                if (node.inDegree() == 1) {
                    pair = node.firstIn().source();
                    if (isFixedNode(analysis, pair) && isFixedNode(analysis, node)) {
                        fixed = true;
                    }
                }

                // The last node always closes the final part, so no node is left unchecked.
                if (curr == blockGraph.get(layer).getNodes().size() - 1 || fixed) {
                    int hi;
                    // At a split the range ends at the predecessor's position; for the final part
                    // it ends at the size of the previous layer, which is past every position.
                    if (fixed) {
                        hi = posInLayer[pair.index()];
                    } else {
                        hi = blockGraph.get(layer - 1).getNodes().size();
                    }

                    // Checks nodes prev through curr inclusive. Example: previous layer of 5
                    // nodes, layer A, B, C with B fixed behind a predecessor at position 2. At B,
                    // A and B lose in-edges from positions 3 and 4 and lower becomes 2. At C, hi
                    // is 5 and C loses in-edges from positions 0 and 1.
                    for (; prev <= curr; prev++) {
                        for (Edge in = ((Node2) pending.value()).firstIn(); in != null; in = in.nextIn()) {
                            int srcPos = posInLayer[in.source().index()];
                            if (srcPos < lower || srcPos > hi) {
                                forbidden.setBool(in, true);
                            }
                        }
                        pending = pending.next();
                    }
                    // lower never decreases, so later parts cannot reach back before an earlier
                    // split.
                    lower = Math.max(lower, hi);
                }
                curr++;
            }
        }
    }

    /**
     * Same as {@link #markCrossingEdgesForward}, but splits the layers after
     * nodes of kind 12 or 13 that have exactly one in-edge.
     */
    private void markCrossingEdgesBackward(BlockGraph blockGraph, Analysis analysis,
            EdgeMap forbidden, int[] posInLayer) {

        // Same walk as the forward pass; only the split test differs.
        int layerCount = blockGraph.size();
        for (int layer = 1; layer < layerCount; layer++) {
            int lower = -1;
            int prev = 0;
            int curr = 0;
            ListCell pending = blockGraph.get(layer).getNodes().first();
            for (ListCell cell = pending; cell != null; cell = cell.next()) {

                Node2 node = (Node2) cell.value();
                analysis.styleOf(node);
                Node2 pair = null;
                boolean flag = false;

                // Here only the node itself must be of kind 12 or 13; pair supplies the split
                // position but is not checked for its kind.
                if (node.inDegree() == 1) {
                    pair = node.firstIn().source();
                    if (isSpecialNode(analysis, node)) {
                        flag = true;
                    }
                }

                // Closes a part at the last node or at a split node, exactly as in the forward
                // pass.
                if (curr == blockGraph.get(layer).getNodes().size() - 1 || flag) {
                    int hi;
                    if (flag) {
                        hi = posInLayer[pair.index()];
                    } else {
                        hi = blockGraph.get(layer - 1).getNodes().size();
                    }

                    for (; prev <= curr; prev++) {
                        for (Edge in = ((Node2) pending.value()).firstIn(); in != null; in = in.nextIn()) {
                            int srcPos = posInLayer[in.source().index()];
                            if (srcPos < lower || srcPos > hi) {
                                forbidden.setBool(in, true);
                            }
                        }
                        pending = pending.next();
                    }
                    // As in the forward pass, lower only grows.
                    lower = Math.max(lower, hi);
                }
                curr++;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Layer positions
    // -----------------------------------------------------------------------

    /**
     * Assigns the positions across the layers.  When compaction is enabled and
     * some node is aligned, the aligned nodes keep their positions.
     */
    public void compactWithFallback(GraphModel model, Analysis analysis, BlockGraph blockGraph) {
        // Without compaction, or when no node is aligned with shape 6 or 4, all layers are placed
        // one after the other.
        if (compactEnabled) {
            boolean hasAligned = false;
            NodeIterator ni = model.nodeIterator();
            while (ni.hasNext()) {
                // The scan stops at the first aligned node, since one is enough to choose the
                // merged placement.
                if (isAligned(model, analysis, ni.current(), true)) {
                    hasAligned = true;
                    break;
                }
                ni.next();
            }
            if (hasAligned) {
                assignMergedPositions(blockGraph, model, analysis);
                return;
            }
            assignLayerPositions(blockGraph, model, analysis);
            return;
        }
        assignLayerPositions(blockGraph, model, analysis);
    }

    /**
     * Lays the layers out one after the other along y; each slot is the larger of the metrics
     * width and the widest node, and the next layer starts where this slot ends.
     */
    private void assignLayerPositions(BlockGraph blockGraph, GraphModel model, Analysis analysis) {
        double xOffset = 0.0;
        for (int l = 0; l < blockGraph.size(); l++) {
            Layer layer = blockGraph.get(l);
            double slot = Math.max(blockWidth(model, analysis, layer),
                                   maxNodeExtent(model, layer.getNodes()));
            assignPositions(model, analysis, l, layer.getNodes(), slot, xOffset);
            xOffset += slot;
        }
    }

    // -----------------------------------------------------------------------
    // Positions inside the layers
    // -----------------------------------------------------------------------

    /**
     * Builds the network from the model, solves it and writes the resulting
     * positions back to the nodes and to the ordered items.
     */
    public void compactGraph(GraphModel model, Analysis analysis,
            BlockGraph blockGraph, SlackCalculator costCalc) {

        // Per-run state read by costBetween, isAligned callers and the edge comparators below;
        // both fields are cleared before returning.
        elementInfo  = analysis;
        costDelegate = costCalc;

        // ---- Analysis phase ------------------------------------------------
        int[] nodeSlot  = new int[model.nodeCount()];
        // nodeSlot holds each model node's position inside its layer and feeds the crossing-edge
        // marking. nodeLayer holds the node's ordered-item index, or -1 when it has none.
        int[] nodeLayer = new int[model.nodeCount()];
        int nodeOrder   = -1;
        // hasBefore records whether any node is aligned with shape 5 or 4; it gates the merge
        // marking, the hub node and the position correction.
        boolean hasBefore = false;

        for (int l = 0; l < blockGraph.size(); l++) {
            int pos = 0;
            for (ListCell c = blockGraph.get(l).getNodes().first(); c != null; c = c.next()) {
                Node2 n = (Node2) c.value();
                if (isAligned(model, analysis, n, false)) hasBefore = true;
                int id = n.index();
                nodeSlot[id] = pos++;
                OrderedItem oi = elementInfo.styleOf(n).getOrdered();
                if (oi != null) {
                    int idx = oi.getIndex();
                    nodeLayer[id] = idx;
                    // nodeOrder ends as the largest ordered-item index, or -1 when there are no
                    // items, so layerCount below is the number of items.
                    nodeOrder = Math.max(nodeOrder, idx);
                } else {
                    nodeLayer[id] = -1;
                }
            }
        }

        // One flag per model edge, indexed by edge index. A marked edge keeps its fixed nodes from
        // sharing a network node and gets half weight later.
        EdgeMap forbiddenWrap = ArrayNodeMaps.createBoolEdgeMap(new boolean[model.edgeCount()]);
        markCrossingEdgesForward(blockGraph, analysis, forbiddenWrap, nodeSlot);
        markCrossingEdgesBackward(blockGraph, analysis, forbiddenWrap, nodeSlot);

        // ---- Network construction phase ------------------------------------
        Graph net = new Graph();
        // Following addConstraintEdge, lengths holds the weight of each network edge and costs its
        // minimum distance in network units.
        EdgeMap lengths = net.newEdgeMap();
        EdgeMap costs   = net.newEdgeMap();

        // Helper node per model edge whose ends lie in different network nodes.
        Node2[] helperNodes  = new Node2[model.edgeCount()];
        // Network node of every model node.
        Node2[] regionNode   = new Node2[model.nodeCount()];

        Node2 globalSource = net.newNode();
        // Every first node of a layer is kept to the right of globalSource, and every last node to
        // the left of globalSink.
        Node2 globalSink   = net.newNode();
        // Node that pulls aligned nodes toward their current positions.
        Node2 groupHub = null;

        int layerCount = nodeOrder + 1;
        double[] leftBound   = null;
        double[] rightBound  = null;
        // Boundary nodes between consecutive ordered items.
        Node2[] layerAnchors = null;

        // The bounds arrays first collect per-item maxima: leftBound the largest getMaximum and
        // rightBound the largest getWidth. After the solve they are overwritten with each item's
        // start and end.
        if (layerCount > 0) {
            layerAnchors = new Node2[layerCount - 1];
            leftBound    = new double[layerCount];
            rightBound   = new double[layerCount];
            double[] maxGap     = new double[layerCount];
            double[] maxMinWidth= new double[layerCount];

            // Fills nodeSlot again with the same positions as the first pass, then reduces the
            // item values per index.
            int blockCount = blockGraph.size();
            for (int l = 0; l < blockCount; l++) {
                int pos = 0;
                for (ListCell c = blockGraph.get(l).getNodes().first(); c != null; c = c.next()) {
                    Node2 n = (Node2) c.value();
                    nodeSlot[n.index()] = pos++;
                    OrderedItem oi = elementInfo.styleOf(n).getOrdered();
                    if (oi != null) {
                        int idx = oi.getIndex();
                        leftBound[idx]     = Math.max(leftBound[idx],     oi.getMaximum());
                        rightBound[idx]    = Math.max(rightBound[idx],    oi.getWidth());
                        maxMinWidth[idx]   = Math.max(maxMinWidth[idx],  oi.getMinimum());
                        maxGap[idx]        = Math.max(maxGap[idx],       oi.getWeight());
                    }
                }
            }

            // layerAnchors[l] is the boundary between items l and l+1. Each anchor after the first
            // is chained to the one before it by item l's minimum width.
            for (int l = 0; l < layerCount - 1; l++) {
                layerAnchors[l] = net.newNode();
                if (l > 0) {
                    addSpacingConstraint(
                            layerAnchors[l - 1], layerAnchors[l],
                            maxMinWidth[l], spacingScale * maxGap[l],
                            net, lengths, costs);
                }
            }
            // With two items, for example: source to anchor 0 uses maxMinWidth[0] - leftBound[0],
            // and anchor 0 to sink uses maxMinWidth[1] - rightBound[1]. With one item a single
            // source-to-sink edge takes both bounds off. A minimum distance that is not positive
            // becomes 0 in addConstraintEdge.
            if (layerCount > 1) {
                addSpacingConstraint(globalSource, layerAnchors[0],
                        maxMinWidth[0] - leftBound[0], spacingScale * maxGap[0],
                        net, lengths, costs);
                addSpacingConstraint(layerAnchors[layerCount - 2], globalSink,
                        maxMinWidth[layerCount - 1] - rightBound[layerCount - 1],
                        spacingScale * maxGap[layerCount - 1],
                        net, lengths, costs);
            } else {
                addSpacingConstraint(globalSource, globalSink,
                        maxMinWidth[0] - leftBound[0] - rightBound[0],
                        spacingScale * maxGap[0],
                        net, lengths, costs);
            }

            // Edges between different ordered items are marked.
            if (layerAnchors != null) {
                // An edge from an item to another item, or between an item and a node with none
                // (-1), is marked forbidden.
                for (EdgeCursor ec = model.edgeCursor(); ec.hasNext(); ec.next()) {
                    Edge e = ec.current();
                    int src = e.source().index();
                    int tgt = e.target().index();
                    if (nodeLayer[src] != nodeLayer[tgt]) {
                        forbiddenWrap.setBool(e, true);
                    }
                }
            }
        }

        // In layers holding aligned nodes, the first in-edge and out-edge of each fixed node are
        // marked, so those fixed chains are split into separate network nodes.
        if (mergeEnabled && hasBefore) {
            // In layers that contain aligned nodes, the edges at fixed nodes are marked.
            for (int l = 0; l < blockGraph.size(); l++) {
                Layer layer = blockGraph.get(l);
                boolean alignInLayer = false;
                for (ListCell c = layer.getNodes().first(); c != null; c = c.next()) {
                    if (isAligned(model, analysis, (Node2) c.value(), false)) {
                        alignInLayer = true;
                        break;
                    }
                }
                if (alignInLayer) {
                    for (ListCell c = layer.getNodes().first(); c != null; c = c.next()) {
                        Node2 n = (Node2) c.value();
                        if (isFixedNode(analysis, n)) {
                            forbiddenWrap.setBool(n.firstIn(),  true);
                            forbiddenWrap.setBool(n.firstOut(), true);
                        }
                    }
                }
            }
        }

        // Verbose marks every edge, which disables all sharing of network nodes along fixed chains
        // and routes every edge through the forbidden scaling below.
        if (isVerbose()) {
            for (EdgeCursor ec = model.edgeCursor(); ec.hasNext(); ec.next()) {
                forbiddenWrap.setBool(ec.current(), true);
            }
        }

        // ---- Source -> sink baseline edge ------------------------------------
        int sinkWeight = isBigWeight() ? 100000000 : 1;
        if (!finalPass) {
            lengths.setInt(net.newEdge(globalSource, globalSink), sinkWeight);
        } else {
            Edge arc = net.newEdge(globalSource, globalSink);
            if (layerCount != 0) {
                lengths.setInt(arc, sinkWeight);
            }
        }
        // sinkLength is 16000 without ordered items and 800 with them, and becomes the weight of
        // edges between two fixed nodes.
        int sinkLength = (layerCount == 0) ? longSpacing : shortSpacing;

        // Both maps live across all layers, so every kind-12 node with the same anchor shares one
        // network node, and likewise every kind-13 node.
        Map anchorLookup = new HashMap();
        Map segLookup    = new HashMap();
        // Edges between the network nodes of kind-12 and kind-13 nodes; weighted after construction.
        ArcList segFixups = new ArcList();
        int numSegments = 0;

        // ---- Per-layer constraints -------------------------------------------
        for (int i = 0; i < blockGraph.size(); i++) {
            Layer layer = blockGraph.get(i);
            // Open runs of kind-2, kind-3 and kind-15 nodes are tracked separately as upper and
            // lower. currMaxX and currMinX hold the largest and smallest y seen in the open upper
            // and lower run. prevNet and prevNode hold the last node of another kind, lastRegular
            // the last kind-0 node.
            double currMaxX   = -Double.MAX_VALUE;
            double currMinX   = Double.MAX_VALUE;
            Node2 lowerNode      = null;
            Node2 upperNode      = null;
            Node2 lastRegular    = null;
            Node2 lowerNet       = null;
            Node2 upperNet       = null;
            ElementStyle lowerStyle = null;
            ElementStyle upperStyle = null;
            Node2 upperAnchor    = null;
            Node2 lowerAnchor    = null;
            Node2 lastRegularNet = null;
            Node2 prevNet        = null;
            Node2 prevNode       = null;

            Map specialParents = new HashMap();
            // inSegment and outSegment are the last kind-15 node on the left and right side.
            // inPortNode and outPortNode are the last node with in or out ports seen since then.
            Node2 inSegment   = null;
            Node2 inPortNode  = null;
            Node2 outSegment  = null;
            Node2 outPortNode = null;

            // Anchors of open kind-12 nodes.
            List pendingLeft  = new ArrayList(16);
            List pendingRight = new ArrayList(16);

            for (ListCell c = layer.getNodes().first(); c != null; c = c.next()) {
                Node2 n  = (Node2) c.value();
                int idx = n.index();
                ElementStyle ns = analysis.styleOf(n);
                Node2 mapping;

                if (isSpecialNode(analysis, n)) {
                    ElementStyle parentStyle = analysis.styleOf(n);
                    if (parentStyle.getKind() == 12) {
                        // The shared node is created on first use of the anchor. specialParents
                        // remembers the opening node so a later kind-13 node can compute its
                        // distance from it.
                        Node2 shared = (Node2) anchorLookup.get(parentStyle.getAnchor());
                        if (shared == null) {
                            shared = net.newNode();
                            anchorLookup.put(parentStyle.getAnchor(), shared);
                        }
                        mapping = shared;
                        regionNode[idx] = shared;
                        specialParents.put(parentStyle.getAnchor(), n);
                        pendingLeft.add(parentStyle.getAnchor());
                        pendingRight.add(parentStyle.getAnchor());
                    } else {
                        Node2 shared = (Node2) segLookup.get(parentStyle.getAnchor());
                        if (shared == null) {
                            shared = net.newNode();
                            segLookup.put(parentStyle.getAnchor(), shared);
                        }
                        mapping = shared;
                        regionNode[idx] = shared;
                        // A kind-13 node that follows a kind-15 node of the same group on either
                        // side is kept at least the spacing between the two to its right; weight 0
                        // makes this a pure constraint.
                        if (inSegment != null
                                && analysis.styleOf(inSegment).getAnchor() == parentStyle.getAnchor()) {
                            addConstraintEdge(regionNode[inSegment.index()], mapping,
                                    costBetween(model, layer, inSegment, n),
                                    0, net, lengths, costs);
                        }
                        if (outSegment != null
                                && analysis.styleOf(outSegment).getAnchor() == parentStyle.getAnchor()) {
                            addConstraintEdge(regionNode[outSegment.index()], mapping,
                                    costBetween(model, layer, outSegment, n),
                                    0, net, lengths, costs);
                        }
                        // Only the top of each list is popped, so a kind-13 node closes its group
                        // only when that group was the most recently opened one.
                        if (pendingLeft.size() > 0
                                && pendingLeft.get(pendingLeft.size() - 1) == parentStyle.getAnchor()) {
                            pendingLeft.remove(pendingLeft.size() - 1);
                        }
                        if (pendingRight.size() > 0
                                && pendingRight.get(pendingRight.size() - 1) == parentStyle.getAnchor()) {
                            pendingRight.remove(pendingRight.size() - 1);
                        }
                    }
                } else if (isFixedNode(analysis, n)
                        && isFixedNode(analysis, n.firstIn().source())
                        && !forbiddenWrap.getBool(n.firstIn())) {
                    // Chains of fixed nodes share one network node.
                    Node2 shared = regionNode[n.firstIn().source().index()];
                    mapping = shared;
                    regionNode[idx] = shared;
                } else {
                    mapping = net.newNode();
                    regionNode[idx] = mapping;
                }

                // Distances to the preceding kind-15 nodes, derived from the port positions.
                if (ns.getKind() != 15) {
                    // For a node other than kind 15, firstLen is the smallest x of its in-edge
                    // source points and forward attached edges. lastLen comes from its out-edge
                    // target points and other attached edges; MAX_VALUE means none.
                    double firstLen = Double.MAX_VALUE;
                    double lastLen  = Double.MAX_VALUE;
                    if (n.inDegree() > 0) {
                        for (Edge e = n.firstIn(); e != null; e = e.nextIn()) {
                            firstLen = Math.min(firstLen,
                                    model.getEdgeGeometry(e).getSourcePoint().x);
                        }
                    }
                    if (n.outDegree() > 0) {
                        for (Edge e = n.firstOut(); e != null; e = e.nextOut()) {
                            lastLen = Math.min(lastLen,
                                    model.getEdgeGeometry(e).getTargetPoint().x);
                        }
                    }
                    ListCell attachedCell = ns.getEdges();
                    if (attachedCell != null) {
                        for (ListCell ec = attachedCell; ec != null; ec = ec.next()) {
                            Edge wireEdge = (Edge) ec.value();
                            double x;
                            if (wireEdge.source() == n) {
                                x = model.getEdgeGeometry(wireEdge).getTargetPoint().x;
                            } else {
                                x = model.getEdgeGeometry(wireEdge).getSourcePoint().x;
                            }
                            EdgeFlags flag = analysis.flagOf(wireEdge);
                            if (flag != null) {
                                if (flag.isForward()) {
                                    firstLen = Math.min(firstLen, x);
                                } else {
                                    lastLen = Math.min(lastLen, x);
                                }
                            }
                        }
                    }
                    if (lastLen != Double.MAX_VALUE) {
                        // Example: spacing 3 after the last right-side kind-15 node and lastLen 1
                        // give a minimum distance of 2. The segment is consumed, so it constrains
                        // only one later node.
                        if (outSegment != null) {
                            addConstraintEdge(regionNode[outSegment.index()], mapping,
                                    Math.max(0.0, costBetween(model, layer, outSegment, null) - lastLen),
                                    0, net, lengths, costs);
                            outSegment = null;
                        }
                        outPortNode = n;
                    }
                    if (firstLen != Double.MAX_VALUE) {
                        if (inSegment != null) {
                            addConstraintEdge(regionNode[inSegment.index()], mapping,
                                    Math.max(0.0, costBetween(model, layer, inSegment, null) - firstLen),
                                    0, net, lengths, costs);
                            inSegment = null;
                        }
                        inPortNode = n;
                    }
                }

                // Distances to the source and to the preceding ordered-item boundary.
                if (c.previous() == null) {
                    addConstraintEdge(globalSource, mapping,
                            costBetween(model, layer, null, n) + model.getNodeGap(n) * 0.5,
                            0, net, lengths, costs);
                    // The first node also keeps the same distance, plus the item's left bound,
                    // from the boundary in front of its item. Index 0 has no such boundary.
                    if (nodeLayer[idx] > 0) {
                        addConstraintEdge(layerAnchors[nodeLayer[idx] - 1], mapping,
                                costBetween(model, layer, null, n) + model.getNodeGap(n) * 0.5
                                        + leftBound[nodeLayer[idx]],
                                0, net, lengths, costs);
                    }
                } else {
                    int prevIdx = nodeLayer[((Node2) c.previous().value()).index()];
                    int currIdx = nodeLayer[n.index()];
                    // When the item changes from the previous node, the new item's left boundary
                    // constrains this node. A -1 index fails currIdx > 0 before layerAnchors is
                    // read, so a null array is never touched.
                    if (prevIdx != currIdx && currIdx > 0 && currIdx <= layerAnchors.length) {
                        addConstraintEdge(layerAnchors[currIdx - 1], mapping,
                                costBetween(model, layer, null, n) + leftBound[currIdx]
                                        + model.getNodeGap(n) * 0.5,
                                0, net, lengths, costs);
                    }
                }

                if (ns.getKind() == 15) {
                    boolean isLeftSide;
                    // The side of a kind-15 node comes from the direction flag of its first
                    // attached edge when side() is 0, defaulting to left without edges. Otherwise
                    // it is left exactly when the node has in-edges.
                    if (n.side() == 0) {
                        ListCell ec = ns.getEdges();
                        if (ec != null) {
                            Edge e = (Edge) ec.value();
                            isLeftSide = elementInfo.flagOf(e).isForward();
                        } else {
                            isLeftSide = true;
                        }
                    } else {
                        isLeftSide = n.inDegree() > 0;
                    }

                    if (isLeftSide) {
                        if (inPortNode != null) {
                            // The kind-15 node is placed past the farthest in-port x of the last
                            // port node plus the spacing, never at a negative distance.
                            double maxLen = -Double.MAX_VALUE;
                            for (Edge e = inPortNode.firstIn(); e != null; e = e.nextIn()) {
                                maxLen = Math.max(maxLen, model.getEdgeGeometry(e).getSourcePoint().x);
                            }
                            for (ListCell ec = analysis.styleOf(inPortNode).getEdges(); ec != null; ec = ec.next()) {
                                Edge e = (Edge) ec.value();
                                double len;
                                if (e.source() == n) {
                                    len = model.getEdgeGeometry(e).getTargetPoint().x;
                                } else {
                                    len = model.getEdgeGeometry(e).getSourcePoint().x;
                                }
                                EdgeFlags flag = analysis.flagOf(e);
                                if (flag != null && flag.isForward()) {
                                    maxLen = Math.max(maxLen, len);
                                }
                            }
                            addConstraintEdge(regionNode[inPortNode.index()], mapping,
                                    Math.max(0.0, maxLen + costBetween(model, layer, null, n)),
                                    0, net, lengths, costs);
                        }
                        // The innermost open kind-12 group ends at this node with half the
                        // spacing, and every other open group on this side is dropped.
                        if (pendingLeft.size() > 0) {
                            Node2 pending = (Node2) pendingLeft.get(pendingLeft.size() - 1);
                            pendingLeft.clear();
                            addConstraintEdge((Node2) anchorLookup.get(pending),
                                    mapping, costBetween(model, layer, null, n) * 0.5, 0,
                                    net, lengths, costs);
                        }
                        if (inSegment != null) {
                            addConstraintEdge(regionNode[inSegment.index()], mapping,
                                    costBetween(model, layer, inSegment, n),
                                    0, net, lengths, costs);
                        }
                        // This node becomes the new left segment and the pending port node is
                        // consumed.
                        inSegment  = n;
                        inPortNode = null;
                    } else {
                        // Mirror of the left side, using out-edges, target points and attached
                        // edges that are not forward.
                        if (outPortNode != null) {
                            double maxLen = -Double.MAX_VALUE;
                            for (Edge e = outPortNode.firstOut(); e != null; e = e.nextOut()) {
                                maxLen = Math.max(maxLen, model.getEdgeGeometry(e).getTargetPoint().x);
                            }
                            for (ListCell ec = analysis.styleOf(outPortNode).getEdges(); ec != null; ec = ec.next()) {
                                Edge e = (Edge) ec.value();
                                double len;
                                if (e.source() == n) {
                                    len = model.getEdgeGeometry(e).getTargetPoint().x;
                                } else {
                                    len = model.getEdgeGeometry(e).getSourcePoint().x;
                                }
                                EdgeFlags flag = analysis.flagOf(e);
                                if (flag != null && !flag.isForward()) {
                                    maxLen = Math.max(maxLen, len);
                                }
                            }
                            addConstraintEdge(regionNode[outPortNode.index()], mapping,
                                    Math.max(0.0, maxLen + costBetween(model, layer, null, n)),
                                    0, net, lengths, costs);
                        }
                        if (pendingRight.size() > 0) {
                            Node2 pending = (Node2) pendingRight.get(pendingRight.size() - 1);
                            pendingRight.clear();
                            addConstraintEdge((Node2) anchorLookup.get(pending),
                                    mapping, costBetween(model, layer, null, n) * 0.5, 0,
                                    net, lengths, costs);
                        }
                        if (outSegment != null) {
                            addConstraintEdge(regionNode[outSegment.index()], mapping,
                                    costBetween(model, layer, outSegment, n),
                                    0, net, lengths, costs);
                        }
                        outSegment  = n;
                        outPortNode = null;
                    }
                } else if (c.next() == null) {
                    // The last node keeps half its gap plus spacing before the sink, and the same
                    // plus the item's right bound before its item's boundary. The last item has no
                    // boundary after it.
                    addConstraintEdge(mapping, globalSink,
                            costBetween(model, layer, n, null) + model.getNodeGap(n) * 0.5,
                            0, net, lengths, costs);
                    if (nodeLayer[idx] >= 0 && nodeLayer[idx] < layerAnchors.length) {
                        addConstraintEdge(mapping, layerAnchors[nodeLayer[idx]],
                                costBetween(model, layer, n, null)
                                        + rightBound[nodeLayer[idx]]
                                        + model.getNodeGap(n) * 0.5,
                                0, net, lengths, costs);
                    }
                } else {
                    int nextIdx = nodeLayer[((Node2) c.next().value()).index()];
                    int currIdx = nodeLayer[n.index()];
                    // When the next node belongs to another item, the current item's right
                    // boundary must come after this node.
                    if (nextIdx != currIdx && currIdx >= 0 && currIdx < layerAnchors.length) {
                        addConstraintEdge(mapping, layerAnchors[currIdx],
                                costBetween(model, layer, n, null)
                                        + rightBound[currIdx]
                                        + model.getNodeGap(n) * 0.5,
                                0, net, lengths, costs);
                    }
                }

                // Nodes other than kind 2, 3 and 15 close any open upper or lower run. The closing
                // edge gets weight 1 only when the run's last node belongs to this node through
                // its anchor.
                if (ns.getKind() != 2 && ns.getKind() != 3) {
                    if (ns.getKind() != 15) {
                        if (lowerNet != null) {
                            addConstraintEdge(lowerNet, mapping,
                                    model.getNodeGap(n) * 0.5 + costBetween(model, layer, lowerNode, n),
                                    lowerStyle.getKind() != 15 && lowerStyle.getAnchor() == n ? 1 : 0,
                                    net, lengths, costs);
                            currMinX = Double.MAX_VALUE;
                            lowerNet = null;
                            lowerStyle = null;
                            lowerNode = null;
                            lowerAnchor = null;
                        }
                        if (upperNet != null) {
                            addConstraintEdge(upperNet, mapping,
                                    model.getNodeGap(n) * 0.5 + costBetween(model, layer, upperNode, n),
                                    upperStyle.getKind() != 15 && upperStyle.getAnchor() == n ? 1 : 0,
                                    net, lengths, costs);
                            currMaxX = -Double.MAX_VALUE;
                            upperNet = null;
                            upperStyle = null;
                            upperNode = null;
                            upperAnchor = null;
                        }
                        if (prevNet != null) {
                            // Consecutive nodes of this group keep half of both gaps plus the
                            // spacing apart.
                            addConstraintEdge(prevNet, mapping,
                                    0.5 * (model.getNodeGap(prevNode) + model.getNodeGap(n))
                                            + costBetween(model, layer, prevNode, n),
                                    0, net, lengths, costs);
                        }
                        if (ns.getKind() == 0) {
                            // Kind-0 nodes are also chained to the previous kind-0 node when a
                            // node of another kind lies between them.
                            if (lastRegularNet != null && lastRegularNet != prevNet) {
                                addConstraintEdge(lastRegularNet, mapping,
                                        0.5 * (model.getNodeGap(lastRegular) + model.getNodeGap(n))
                                                + costBetween(model, layer, lastRegular, n),
                                        0, net, lengths, costs);
                            }
                            lastRegularNet = mapping;
                            lastRegular = n;
                        }
                        if (ns.getKind() == 13) {
                            Node2 anchor = ns.getAnchor();
                            Node2 openNet = (Node2) anchorLookup.get(anchor);
                            Node2 closeNet = (Node2) segLookup.get(anchor);
                            // One edge per group links the shared kind-12 and kind-13 network
                            // nodes. It is collected in segFixups, which sets its weight after all
                            // nodes are built.
                            if (!net.containsEdge(openNet, closeNet)) {
                                segFixups.add(addConstraintEdge(openNet, closeNet,
                                        costBetween(model, layer, (Node2) specialParents.get(anchor), n),
                                        0, net, lengths, costs));
                            }
                        }
                        prevNet = mapping;
                        prevNode = n;
                    }
                } else {
                    Node2 anchor;
                    // A kind-15 node takes the last kind-0 node as its anchor.
                    if (ns.getKind() != 15) {
                        anchor = ns.getAnchor();
                    } else {
                        anchor = lastRegular;
                    }
                    boolean upper;
                    // Kind-3 nodes choose their run by the direction flag of their edge; kind-2
                    // and kind-15 nodes choose upper when they have in-edges.
                    if (ns.getKind() != 2 && ns.getKind() != 15) {
                        upper = analysis.flagOf(ns.getEdge()).isForward();
                    } else {
                        upper = n.inDegree() > 0;
                    }
                    if (upper) {
                        // A run node is chained to the previous node of its run, or to prevNet
                        // when the run is empty. The weight is 1 when both share the anchor, or
                        // when prevNode is the anchor itself.
                        if (upperNet != null) {
                            addConstraintEdge(upperNet, mapping,
                                    costBetween(model, layer, upperNode, n),
                                    upperAnchor == anchor ? 1 : 0, net, lengths, costs);
                        } else if (prevNet != null) {
                            addConstraintEdge(prevNet, mapping,
                                    model.getNodeGap(prevNode) * 0.5 + costBetween(model, layer, prevNode, n),
                                    prevNode == anchor ? 1 : 0, net, lengths, costs);
                        }
                        currMaxX = Math.max(currMaxX, model.getNodeY(n));
                        // An open lower run with another anchor whose smallest y is not above this
                        // node's y must stay to the left. Once added, that test is reset.
                        if (lowerNet != null && lowerAnchor != anchor && currMinX <= model.getNodeY(n)) {
                            addConstraintEdge(lowerNet, mapping,
                                    costBetween(model, layer, lowerNode, n), 0, net, lengths, costs);
                            currMinX = Double.MAX_VALUE;
                        }
                        if (ns.getKind() != 15) {
                            upperAnchor = anchor;
                        }
                        upperNode = n;
                        upperStyle = ns;
                        upperNet = mapping;
                    } else {
                        if (lowerNet != null) {
                            addConstraintEdge(lowerNet, mapping,
                                    costBetween(model, layer, lowerNode, n),
                                    lowerAnchor == anchor ? 1 : 0, net, lengths, costs);
                        } else if (prevNet != null) {
                            addConstraintEdge(prevNet, mapping,
                                    model.getNodeGap(prevNode) * 0.5 + costBetween(model, layer, prevNode, n),
                                    prevNode == anchor ? 1 : 0, net, lengths, costs);
                        }
                        currMinX = Math.min(currMinX, model.getNodeY(n));
                        // Mirror of the upper case: an open upper run with another anchor whose
                        // largest y reaches this node's y must stay to the left.
                        if (upperNet != null && upperAnchor != anchor && currMaxX >= model.getNodeY(n)) {
                            addConstraintEdge(upperNet, mapping,
                                    costBetween(model, layer, upperNode, n), 0, net, lengths, costs);
                            currMaxX = -Double.MAX_VALUE;
                        }
                        lowerNode = n;
                        lowerNet = mapping;
                        lowerStyle = ns;
                        if (ns.getKind() != 15) {
                            lowerAnchor = anchor;
                        }
                    }
                }

                if (ns.getEdgeCount() > 0) {
                    // Each attached edge whose two ends already have network nodes puts n at least
                    // the spacing to the right of its other end, with weight 1.
                    for (ListCell ec = ns.getEdges(); ec != null; ec = ec.next()) {
                        Node2 other = ((Edge) ec.value()).opposite(n);
                        Node2 from = regionNode[n.index()];
                        Node2 to = regionNode[other.index()];
                        if (from != null && to != null) {
                            addConstraintEdge(to, from, costBetween(model, layer, other, n), 1,
                                    net, lengths, costs);
                            numSegments++;
                        }
                    }
                }

            } // end for each node in layer

        } // end for each layer

        // ---- Edge weights ---------------------------------------------------
        int[] vGapCount = new int[model.edgeCount()];
        // Sorts by target order so that, for an odd out-degree, the middle edge in that order is
        // the one that gets the bonus.
        Comparator byTargetOrder = new Comparator() {
            public int compare(Object a, Object b) {
                return LayerCompactor.this.elementInfo.styleOf(((Edge) a).target()).getOrder()
                     - LayerCompactor.this.elementInfo.styleOf(((Edge) b).target()).getOrder();
            }
        };
        for (NodeIterator ni = model.nodeIterator(); ni.hasNext(); ni.next()) {
            boolean flag = (ni.current().outDegree() & 1) == 1;
            if (flag) {
                ni.current().sortOutEdges(byTargetOrder);
            }
            // The middle out-edge of a node with an odd out-degree gets a higher weight.
            int gap = -ni.current().outDegree() / 2;
            for (Edge e = ni.current().firstOut(); e != null; e = e.nextOut()) {
                int ei = e.index();
                // Edges whose ends share a network node are skipped and stay at 0, which later
                // keeps them out of the network.
                if (regionNode[e.source().index()] != regionNode[e.target().index()]) {
                    int w = bendPenalty;
                    if (!forbiddenWrap.getBool(e)) {
                        boolean srcFixed = isFixedNode(analysis, e.source());
                        boolean tgtFixed = isFixedNode(analysis, e.target());
                        // An unmarked edge between two fixed nodes takes sinkLength (800 or
                        // 16000), and one leaving a fixed node takes 41. Marked edges keep 40.
                        if (srcFixed && tgtFixed) {
                            w = sinkLength;
                        } else if (srcFixed) {
                            w++;
                        }
                    }
                    if (flag && gap == 0) w += bendPenalty * 4;
                    vGapCount[ei] = w;
                }
                gap++;
            }
        }

        // The middle in-edge of a node with an odd in-degree gets a higher weight.
        Comparator bySourceOrder = new Comparator() {
            public int compare(Object a, Object b) {
                return LayerCompactor.this.elementInfo.styleOf(((Edge) a).source()).getOrder()
                     - LayerCompactor.this.elementInfo.styleOf(((Edge) b).source()).getOrder();
            }
        };
        for (NodeIterator ni = model.nodeIterator(); ni.hasNext(); ni.next()) {
            // Only odd in-degrees can have a middle edge; that edge adds 160 on top of what the
            // out-edge pass gave it.
            boolean flag = (ni.current().inDegree() & 1) == 1;
            if (!flag) continue;
            ni.current().sortInEdges(bySourceOrder);
            int gap = -ni.current().inDegree() / 2;
            for (Edge e = ni.current().firstIn(); e != null; e = e.nextIn()) {
                if (regionNode[e.source().index()] != regionNode[e.target().index()]) {
                    if (gap == 0) {
                        vGapCount[e.index()] += bendPenalty * 4;
                    }
                }
                gap++;
            }
        }

        // Final edge weights.
        for (EdgeCursor ec = model.edgeCursor(); ec.hasNext(); ec.next()) {
            Edge e = ec.current();
            int ei = e.index();
            double wire = vGapCount[ei];
            double original = wire;
            // The weight drops by a tenth for each extra edge at the two ends, at most eight
            // tenths. For example 40 with source out-degree 3 and target in-degree 1 gives 40 *
            // 0.8 = 32.
            double w = wire * (1.0 - 0.1 * Math.min(8, e.source().outDegree() + e.target().inDegree() - 2));
            // A marked edge keeps half its weight times threshold, so 32 becomes 16 unless verbose
            // changes the threshold.
            if (forbiddenWrap.getBool(e)) {
                double threshold = 1.0;
                if (isVerbose()) {
                    Edge partner = elementInfo.flagOf(e).getPartner();
                    Node2 src, tgt;
                    if (partner != null) {
                        src = partner.source();
                        tgt = partner.target();
                    } else {
                        src = e.source();
                        tgt = e.target();
                    }
                    ElementStyle ss = elementInfo.styleOf(src);
                    ElementStyle st = elementInfo.styleOf(tgt);
                    if (ss != null && st != null) {
                        // In verbose mode threshold is the offset span of the edge, or of its
                        // partner, per layer step. Offsets 2 and 8 in 4 layers give 6 / 3 = 2,
                        // which cancels the halving.
                        threshold = (double) Math.abs(st.getOffset() - ss.getOffset())
                                / (blockGraph.size() - 1);
                    }
                }
                w *= 0.5 * threshold;
            }
            // Edges leaving a fixed node gain 2.
            if (isFixedNode(elementInfo, e.source()) && w > 0.0) {
                w += 2.0;
            }
            // Edges that had a weight end with at least 1; edges that had none stay at 0.
            vGapCount[ei] = (int) (original > 0.0 ? Math.max(1.0, w) : 0.0);
        }

        // Scale the weights of edges between different ordered items.
        if (layerAnchors != null) {
            for (EdgeCursor ec = model.edgeCursor(); ec.hasNext(); ec.next()) {
                Edge e = ec.current();
                int sl = nodeLayer[e.source().index()];
                int tl = nodeLayer[e.target().index()];
                if (sl != tl && sl >= 0 && tl >= 0) {
                    int idx = e.index();
                    // With the default factor of 0 these edges end at weight 0 and get no helper
                    // node.
                    vGapCount[idx] = (int) (vGapCount[idx] * compressionRatioValue);
                }
            }
        }

        // A helper node per weighted edge connects the network nodes of both ends.
        for (NodeIterator ni = model.nodeIterator(); ni.hasNext(); ni.next()) {
            for (Edge e = ni.current().firstOut(); e != null; e = e.nextOut()) {
                int w = vGapCount[e.index()];
                if (w <= 0) continue;
                Node2 sn = regionNode[e.source().index()];
                Node2 tn = regionNode[e.target().index()];
                if (sn == tn) continue;
                // The helper has edges to both network nodes, each with the edge weight. The
                // minimum distances are the difference of the port offsets, so the pull is
                // smallest when the two ports line up. Example: start offset 2, end offset 0.5
                // gives distances 0 and 3780, favouring a target 1.5 units right of the source.
                Node2 ref = net.newNode();
                helperNodes[e.index()] = ref;
                Edge near = net.newEdge(ref, sn);
                Edge far = net.newEdge(ref, tn);
                lengths.setInt(near, w);
                lengths.setInt(far, w);
                double nearCost = unitScale * model.getEdgeStartOffset(e).y();
                double farCost  = unitScale * model.getEdgeEndOffset(e).y();
                if (nearCost > farCost) {
                    int diff = (int) Math.rint(nearCost - farCost);
                    costs.setInt(near, 0);
                    costs.setInt(far, diff);
                } else {
                    costs.setInt(near, (int) Math.rint(farCost - nearCost));
                    costs.setInt(far, 0);
                }
            }
        }

        // ---- Aligned nodes are pulled toward their current positions ---------
        if (keepOrder && hasBefore) {
            // Each aligned node gets a tip with edges to the hub and to its network node, both of
            // weight maxSpacing. The distances favour a position of getNodeX times unitScale
            // relative to the hub; negative x moves the distance onto the hub edge.
            groupHub = net.newNode();
            int pull = maxSpacing;
            for (NodeIterator ni = model.nodeIterator(); ni.hasNext(); ni.next()) {
                Node2 n = ni.current();
                if (isAligned(model, analysis, n, false)) {
                    Node2 mapping = regionNode[n.index()];
                    Node2 tip     = net.newNode();
                    Edge hubEdge  = net.newEdge(tip, groupHub);
                    Edge oppEdge  = net.newEdge(tip, mapping);
                    lengths.setInt(hubEdge, pull);
                    lengths.setInt(oppEdge, pull);
                    double nearCost = unitScale * model.getNodeX(n);
                    double farCost  = 0.0;
                    if (nearCost > farCost) {
                        int diff = (int) Math.rint(nearCost - farCost);
                        costs.setInt(hubEdge, 0);
                        costs.setInt(oppEdge, diff);
                    } else {
                        costs.setInt(hubEdge, (int) Math.rint(farCost - nearCost));
                        costs.setInt(oppEdge, 0);
                    }
                }
            }
        }

        // ---- Weights of the kind-12/kind-13 edges ----------------------------
        if (mode == MODE_ALT) {
            // Sums the weight of every network edge, counting 0 as 1. Weights 0, 40 and 1 give 42,
            // so each segFixups edge gets 84.
            int unitLen = 0;
            for (EdgeCursor ec = net.edgeCursor(); ec.hasNext(); ec.next()) {
                int v = lengths.getInt(ec.current());
                unitLen += (v == 0) ? 1 : v;
            }
            for (EdgeCursor ec = segFixups.cursor(); ec.hasNext(); ec.next()) {
                lengths.setInt(ec.current(), 2 * unitLen);
            }
        } else {
            for (EdgeCursor ec = segFixups.cursor(); ec.hasNext(); ec.next()) {
                lengths.setInt(ec.current(), 1);
            }
        }

        // ---- Solve ------------------------------------------------------------
        if (finalPass) {
            // ot holds the first solve's positions, indexed by network node.
            int[] ot = new int[net.nodeCount()];
            NetworkSimplex.solve(net, ArrayNodeMaps.createIntNodeMap(ot), lengths, costs);
            if (groupHub != null) {
                // Shifting by minus the hub's position puts the hub at 0 before the aligned nodes
                // are corrected.
                shiftLayerNodes(model, blockGraph, analysis, -ot[groupHub.index()], ot, regionNode);
            }
            int[] ts = new int[net.nodeCount()];

            // Second solve on the mirrored network; helper edges keep their direction
            // and exchange their minimum distances.
            ArcList netEdges = new ArcList();
            // Edges are copied into a list first so the loop never walks the network's own edge
            // list while edges are added and removed.
            for (EdgeCursor ec = net.edgeCursor(); ec.hasNext(); ec.next()) {
                netEdges.add(ec.current());
            }
            for (EdgeCursor ec = netEdges.cursor(); ec.hasNext(); ec.next()) {
                // The edges are collected first, so the cursor never walks a list that is being
                // changed; each network edge is then replaced by a reversed copy with the same
                // weight and minimum distance for the mirrored solve.
                Edge old = ec.current();
                Edge rev = net.newEdge(old.target(), old.source());
                lengths.setInt(rev, lengths.getInt(old));
                costs.setInt(rev, costs.getInt(old));
                net.removeEdge(old);
            }
            // After mirroring, both edges of a helper point into it. They are turned back to point
            // out of the helper and their distances are swapped, so the port offsets apply in the
            // mirrored direction.
            for (int i = 0; i < helperNodes.length; i++) {
                Node2 helper = helperNodes[i];
                if (helper != null) {
                    Edge outA = helper.firstIn();
                    Edge outB = outA.nextIn();
                    net.reverseEdge(outA);
                    net.reverseEdge(outB);
                    int costA = costs.getInt(outA);
                    costs.setInt(outA, costs.getInt(outB));
                    costs.setInt(outB, costA);
                }
            }

            NetworkSimplex.solve(net, ArrayNodeMaps.createIntNodeMap(ts), lengths, costs);
            // Negating puts the mirrored solution back on the original axis so it can be averaged
            // with ot.
            for (int i = 0; i < ts.length; i++) ts[i] = -ts[i];
            if (groupHub != null) {
                shiftLayerNodes(model, blockGraph, analysis, -ts[groupHub.index()], ts, regionNode);
            }

            int finalShift;
            if (groupHub != null) {
                // With a hub, the shift places the hub's averaged position at 0, so aligned
                // positions measured from the hub keep their x.
                finalShift = -(ot[groupHub.index()] + ts[groupHub.index()]);
            } else {
                int minA = Integer.MAX_VALUE;
                int minB = Integer.MAX_VALUE;
                // After mirroring, the source's former out-edges enter it, so its in-edges give,
                // for each first node, the position minus the required distance in both solutions.
                if (globalSource.inDegree() > 0) {
                    for (Edge e = globalSource.firstIn(); e != null; e = e.nextIn()) {
                        int idx = e.source().index();
                        int len = costs.getInt(e);
                        minA = Math.min(minA, ot[idx] - len);
                        minB = Math.min(minB, ts[idx] - len);
                    }
                    finalShift = -(minA + minB);
                } else {
                    finalShift = 0;
                }
            }

            // Average of both solutions.
            double unit = 0.5 / unitScale;
            for (NodeIterator ni = model.nodeIterator(); ni.hasNext(); ni.next()) {
                Node2 n = ni.current();
                int idx = regionNode[n.index()].index();
                // With a hub present, aligned nodes keep the x they already have.
                if (groupHub == null || !isAligned(model, analysis, n, false)) {
                    model.setNodeCenterXY(n,
                            (ot[idx] + ts[idx] + finalShift) * unit,
                            model.getNodeY(n));
                }
            }
            // Item bounds are rebuilt from the solved positions: item 0 starts at the source minus
            // its left bound, each item ends at its boundary, and the next item starts there.
            if (layerAnchors != null) {
                int srcIdx = globalSource.index();
                leftBound[0] = (ot[srcIdx] + ts[srcIdx] + finalShift) * unit - leftBound[0];
                for (int l = 0; l < layerAnchors.length; l++) {
                    int ai = layerAnchors[l].index();
                    rightBound[l] = (ot[ai] + ts[ai] + finalShift) * unit;
                    if (l > 0) leftBound[l] = rightBound[l - 1];
                }
                if (layerAnchors.length > 0) {
                    leftBound[layerAnchors.length] = rightBound[layerAnchors.length - 1];
                }
                // The last item's end is its stored width plus the sink position.
                rightBound[layerAnchors.length] +=
                        (ot[globalSink.index()] + ts[globalSink.index()] + finalShift) * unit;
            }
        } else {
            int[] relaxed = new int[net.nodeCount()];
            // Single solve: the hub is placed at 0 when present. Otherwise the smallest position
            // minus required distance from the source becomes 0; for example 5040 with distance
            // 2520 gives shift -2520 and x = 1.0.
            NetworkSimplex.solve(net, ArrayNodeMaps.createIntNodeMap(relaxed), lengths, costs);
            double unit = 1.0 / unitScale;
            int shift;
            if (groupHub != null) {
                shift = -relaxed[groupHub.index()];
                shiftLayerNodes(model, blockGraph, analysis, shift, relaxed, regionNode);
            } else {
                int minVal = Integer.MAX_VALUE;
                if (globalSource.outDegree() > 0) {
                    for (Edge e = globalSource.firstOut(); e != null; e = e.nextOut()) {
                        minVal = Math.min(minVal,
                                relaxed[e.target().index()] - costs.getInt(e));
                    }
                    shift = -minVal;
                } else {
                    shift = 0;
                }
            }
            for (NodeIterator ni = model.nodeIterator(); ni.hasNext(); ni.next()) {
                Node2 n = ni.current();
                if (groupHub == null || !isAligned(model, analysis, n, false)) {
                    model.setNodeCenterXY(n,
                            (shift + relaxed[regionNode[n.index()].index()]) * unit,
                            model.getNodeY(n));
                }
            }
            // Same bound rebuild as the final pass, using the single solution.
            if (layerAnchors != null) {
                leftBound[0] = (relaxed[globalSource.index()] + shift) * unit - leftBound[0];
                for (int l = 0; l < layerAnchors.length; l++) {
                    rightBound[l] = (relaxed[layerAnchors[l].index()] + shift) * unit;
                    if (l > 0) leftBound[l] = rightBound[l - 1];
                }
                if (layerAnchors.length > 0) {
                    leftBound[layerAnchors.length] = rightBound[layerAnchors.length - 1];
                }
                rightBound[layerAnchors.length] +=
                        (relaxed[globalSink.index()] + shift) * unit;
            }
        }

        // ---- Write the bounds back to the ordered items -----------------------
        if (layerAnchors != null) {
            for (int l = 0; l < blockGraph.size(); l++) {
                int pos = 0;
                for (ListCell c = blockGraph.get(l).getNodes().first(); c != null; c = c.next()) {
                    Node2 n = (Node2) c.value();
                    nodeSlot[n.index()] = pos++;
                    OrderedItem oi = elementInfo.styleOf(n).getOrdered();
                    if (oi != null) {
                        int idx = oi.getIndex();
                        // Writes each item's start and its extent, right minus left, into every
                        // node that carries the item.
                        oi.setStart(leftBound[idx]);
                        oi.setExtent(rightBound[idx] - leftBound[idx]);
                    }
                }
            }
        }
        // Clears the per-run state so costBetween no longer sees this run's annotations or
        // delegate.
        elementInfo = null;
        costDelegate = null;
    }

    /**
     * Moves the nodes of each layer so that aligned nodes get their current
     * x-positions, spreading or shifting the nodes between them accordingly.
     */
    private void shiftLayerNodes(GraphModel model, BlockGraph blockGraph,
            Analysis info, int delta, int[] positions, Node2[] regionNode) {

        // Does nothing unless merging is enabled, leaving the solve's positions as they are.
        if (!mergeEnabled) return;

        for (int l = 0; l < blockGraph.size(); l++) {
            Layer layer = blockGraph.get(l);
            ListCell ref = null;
            int lastPrefix = 0;

            for (ListCell c = layer.getNodes().first(); c != null; c = c.next()) {
                Node2 n = (Node2) c.value();
                if (!isAligned(model, info, n, false)) continue;

                // prefix is how far, in network units, the solved position lies from the node's
                // current x; 0 means it already matches.
                int prefix = (int) Math.rint(model.getNodeX(n) * unitScale)
                           - (delta + positions[regionNode[n.index()].index()]);

                if (prefix != 0 || lastPrefix != 0) {
                    if (ref != null) {
                        // mid compares this correction with the one of the previous aligned node
                        // in the layer.
                        int mid = prefix - lastPrefix;
                        if (mid < 0) {
                            // The nodes between ref and c are rescaled.
                            int span     = 1;
                            // fromNode is the previous aligned node's position before its own
                            // correction, because lastPrefix was already added to it. Nodes
                            // between are mapped linearly onto the corrected interval. Example:
                            // from 0, to 100, lastPrefix 0, prefix -20 puts a node at 50 on 40.
                            int fromNode = positions[regionNode[((Node2) ref.value()).index()].index()]
                                    - lastPrefix;
                            int toNode   = positions[regionNode[n.index()].index()];
                            for (ListCell mc = ref.next(); mc != c; mc = mc.next(), span++) {
                                Node2 mn = (Node2) mc.value();
                                double ratio = (double) (positions[regionNode[mn.index()].index()] - fromNode)
                                        / (toNode - fromNode);
                                positions[regionNode[mn.index()].index()] =
                                        fromNode + lastPrefix + (int) Math.rint(
                                                ratio * (toNode + prefix - (fromNode + lastPrefix)));
                            }
                        } else if (lastPrefix > 0) {
                            // When both corrections grow, the nodes between move by the earlier
                            // one plus half the difference. lastPrefix 10 and prefix 30 give a
                            // shift of 20.
                            int shift = lastPrefix + mid / 2;
                            for (ListCell mc = ref.next(); mc != c; mc = mc.next()) {
                                positions[regionNode[((Node2) mc.value()).index()].index()] += shift;
                            }
                        }
                    } else if (prefix < 0) {
                        // Nodes before the first aligned node of the layer.
                        for (ListCell mc = layer.getNodes().first(); mc != c; mc = mc.next()) {
                            // Before the first aligned node, a negative correction moves all
                            // earlier nodes with it.
                            positions[regionNode[((Node2) mc.value()).index()].index()] += prefix;
                        }
                    }
                    // The aligned node itself gets its full correction.
                    positions[regionNode[n.index()].index()] += prefix;
                }

                lastPrefix = prefix;
                ref = c;
            }

            // Shift all remaining nodes after the last aligned node.
            if (lastPrefix > 0 && ref != null) {
                for (ListCell mc = ref.next(); mc != null; mc = mc.next()) {
                    positions[regionNode[((Node2) mc.value()).index()].index()] += lastPrefix;
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Graph-building helpers
    // -----------------------------------------------------------------------

    private void addSpacingConstraint(Node2 from, Node2 to,
            double minWidth, double scale,
            Graph net, EdgeMap lengths, EdgeMap costs) {
        // The minimum distance is minWidth and the weight is the scale rounded to an int.
        addConstraintEdge(from, to, minWidth, (int) Math.rint(scale), net, lengths, costs);
    }

    private Edge addConstraintEdge(Node2 from, Node2 to,
            double weight, int weightMode,
            Graph net, EdgeMap lengths, EdgeMap costs) {
        Edge e = net.newEdge(from, to);
        // weightMode becomes the edge weight: 0 for a pure constraint, 1 for a pull. The distance
        // is rounded up to network units, so 1.5 becomes 3780; values of 0 or less give 0.
        lengths.setInt(e, weightMode);
        if (weight > 0.0) {
            costs.setInt(e, (int) Math.ceil(weight * unitScale));
        } else {
            costs.setInt(e, 0);
        }
        // Returned so callers such as the kind-13 case can adjust the weight later.
        return e;
    }

    /**
     * Returns the distance between two neighbouring elements in a layer,
     * delegating to the optional {@link SlackCalculator}.
     */
    protected double costBetween(GraphModel model, Layer layer, Node2 left, Node2 right) {
        // A null side means the layer border. Two aligned neighbours get no spacing when merging
        // is on.
        if (mergeEnabled && left != null && right != null
                && isAligned(model, elementInfo, left, false)
                && isAligned(model, elementInfo, right, false)) {
            return 0.0;
        }
        if (costDelegate != null) {
            double cost = costDelegate.getCost(model, layer, elementInfo, left, right);
            // A negative delegate value is ignored and gives 0, so the result is never negative.
            if (cost >= 0.0) return cost;
        }
        return 0.0;
    }

    /**
     * Returns {@code true} for nodes of kind 0 whose shape value is 6 or 4
     * ({@code topBottom}) or 5 or 4 (otherwise).
     */
    protected boolean isAligned(GraphModel model, Analysis analysis,
            Node2 node, boolean topBottom) {
        // A null node or a node without style is never aligned. Shape 4 counts in both senses, 6
        // only for top/bottom and 5 only otherwise.
        if (node == null) return false;

        ElementStyle style = analysis.styleOf(node);
        if (topBottom) {
            return style != null
                && style.getKind() == 0
                && (style.getShape().getValue() == 6
                    || style.getShape().getValue() == 4);
        }
        return style != null
            && style.getKind() == 0
            && (style.getShape().getValue() == 5
                || style.getShape().getValue() == 4);
    }

    /**
     * Returns the largest metric width of the nodes in a layer, or the
     * configured default when no node has metrics.
     */
    protected double blockWidth(GraphModel model, Analysis analysis, Layer layer) {
        double width = 0.0;
        boolean found = false;
        for (ListCell c = layer.getNodes().first(); c != null; c = c.next()) {
            ElementMetrics m = analysis.styleOf((Node2) c.value()).getMetrics();
            if (m != null) {
                found = true;
                width = Math.max(width, m.getWidth());
            }
        }
        // Nodes without metrics are ignored, and a layer without any gets defaultWidth (0.0 unless
        // changed).
        return found ? width : defaultWidth;
    }

    /** Returns the fraction of the free space of its layer placed before {@code node}. */
    protected double compressionWeight(GraphModel model, Analysis analysis,
            Node2 node, int layerIdx, double minWidth) {
        ElementMetrics m = analysis.styleOf(node).getMetrics();
        // Per-node metrics ratio, else the shared default of 0.5, which centres a node in its
        // slot.
        return (m != null) ? m.getRatio() : compressionRatio;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean v) {
        // Takes effect on the next compactGraph run, where it marks every edge as forbidden.
        verbose = v;
    }

    // -----------------------------------------------------------------------
    // Layer positions - private helpers
    // -----------------------------------------------------------------------

    private double maxNodeExtent(GraphModel model, NodeList2 nodes) {
        // Largest node size in the list, 0 for an empty list.
        double width = 0.0;
        for (ListCell c = nodes.first(); c != null; c = c.next()) {
            width = Math.max(width, model.getNodeSize((Node2) c.value()));
        }
        return width;
    }

    private void assignPositions(GraphModel model, Analysis analysis,
            int layerIdx, NodeList2 nodes,
            double slotWidth, double xOffset) {

        for (ListCell c = nodes.first(); c != null; c = c.next()) {
            Node2 n = (Node2) c.value();
            double nodeWidth = model.getNodeSize((Node2) c.value());
            double weight    = compressionWeight(model, analysis, n, layerIdx, slotWidth);
            // The free space is split by the weight. Slot 10, width 4 and weight 0.5 give left =
            // xOffset + 3 and a centre at xOffset + 5; only y changes.
            double left      = xOffset + weight * (slotWidth - nodeWidth);
            model.setNodeCenterXY(n, model.getNodeX(n), left + nodeWidth * 0.5);
        }
    }

    /**
     * Assigns the positions across the layers while aligned nodes keep their
     * positions.  Layers of type 0 are sized to hold their aligned nodes; the
     * other nodes of such a layer are placed around them.
     */
    private void assignMergedPositions(BlockGraph blockGraph, GraphModel model, Analysis analysis) {

        double xOffset  = 0.0;
        boolean first = true;
        // dOffset accumulates the shift applied to aligned nodes in later type-0 layers; first
        // says whether the previous type-0 layer had aligned nodes.
        double dOffset  = 0.0;

        for (int l = 0; l < blockGraph.size(); l++) {
            Layer layer = blockGraph.get(l);

            // Layers of types other than 0 are placed exactly as in assignLayerPositions.
            if (layer.getType() != 0) {
                double slot = Math.max(blockWidth(model, analysis, layer),
                                       maxNodeExtent(model, layer.getNodes()));
                assignPositions(model, analysis, l, layer.getNodes(), slot, xOffset);
                xOffset += slot;
            } else {
                ListCell c = layer.getNodes().first();
                double minAlign = Double.MAX_VALUE;
                double maxAlign = -Double.MAX_VALUE;
                ListCell q = null;
                double minWidth = blockWidth(model, analysis, layer);
                double slot = Math.max(maxNodeExtent(model, layer.getNodes()), minWidth);

                for (ListCell mc = c; mc != null; mc = mc.next()) {
                    Node2 n = (Node2) mc.value();
                    double width = model.getNodeSize(n);
                    // q becomes the first aligned node of the layer; the offsets of all aligned
                    // nodes give the span they need.
                    if (isAligned(model, analysis, n, true)) {
                        if (q == null) q = mc;
                        double left  = model.getNodeOffset(n);
                        minAlign = Math.min(minAlign, left);
                        maxAlign = Math.max(maxAlign, left + width);
                    }
                }

                if (minAlign != Double.MAX_VALUE) {
                    if (first) {
                        // When the slot exceeds the aligned span, the extra space is split evenly
                        // around the span. Slot 10 and span [4, 8] give xOffset 1 and slot 10.
                        if (slot > maxAlign - minAlign) {
                            double half = (slot - (maxAlign - minAlign)) * 0.5;
                            minAlign -= half;
                            slot      = maxAlign + half - minAlign;
                        } else {
                            slot = maxAlign - minAlign;
                        }
                        xOffset = minAlign;
                    } else {
                        // Otherwise the aligned span is shifted to start at the current offset,
                        // and the slot grows to hold the span.
                        dOffset += xOffset - minAlign;
                        if (maxAlign - minAlign > slot) slot = maxAlign - minAlign;
                    }
                    first = true;
                } else {
                    first = false;
                }

                // Before the first aligned node, nodes of width below 1 use that node's y plus
                // dOffset; without aligned nodes they use the slot's middle.
                double baseline;
                if (q != null) {
                    baseline = model.getNodeY((Node2) q.value()) + dOffset;
                } else {
                    baseline = xOffset + slot * 0.5;
                }

                for (ListCell mc = c; mc != null; mc = mc.next()) {
                    if (mc == q) {
                        // Reached at each aligned node in turn. The following nodes use the
                        // midpoint between it and the next aligned node, or its own y after the
                        // last one.
                        ListCell anchor = mc;
                        ListCell tail   = q.next();
                        // Advance to the next aligned node.
                        while (tail != null
                                && !isAligned(model, analysis, (Node2) tail.value(), true)) {
                            tail = tail.next();
                        }
                        if (tail == null) {
                            // The baseline is read before the anchor's own y is moved below, which
                            // is why dOffset is added here.
                            baseline = model.getNodeY((Node2) anchor.value()) + dOffset;
                        } else {
                            baseline = 0.5 * (model.getNodeY((Node2) tail.value())
                                            + model.getNodeY((Node2) anchor.value()))
                                       + dOffset;
                        }
                        q = tail;
                    }
                    Node2 n = (Node2) mc.value();
                    if (isAligned(model, analysis, n, true)) {
                        // Aligned nodes keep their y, moved only by the accumulated dOffset.
                        model.setNodeCenterXY(n, model.getNodeX(n), model.getNodeY(n) + dOffset);
                    } else {
                        double width  = model.getNodeSize((Node2) mc.value());
                        double weight = compressionWeight(model, analysis, n, l, slot);
                        // Nodes narrower than 1 sit on the baseline; wider ones split the free
                        // slot space by their weight.
                        double top    = (width < 1.0) ? baseline : xOffset + weight * (slot - width);
                        model.setNodeCenterXY(n, model.getNodeX(n), top + width * 0.5);
                    }
                }

                xOffset += slot;
            }
        }
    }
}
