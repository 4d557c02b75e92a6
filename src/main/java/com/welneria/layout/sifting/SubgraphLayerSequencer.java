package com.welneria.layout.sifting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.welneria.obf.paths.DfsVisitor;
import com.welneria.obf.paths.TraversalState;
import com.welneria.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.model.NodeList2;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.util.Random2;

class SubgraphLayerSequencer implements LayerStep {
    /**
     * Upper limit on restart rounds after the first stable sweep; apply runs none when it is zero
     * or negative.
     */
    private int randomizationRounds;
    private boolean transpositionEnabled;
    private Comparator priorityComparator;
    /**
     * Time budget in milliseconds; apply adds it to System.currentTimeMillis() to get the deadline
     * for the restart rounds.
     */
    private long maximalDuration;
    /**
     * Selects averagePriority (WEIGHT_AVERAGE, 0) or medianPriority (WEIGHT_MEDIAN, 1) as the
     * ranking used by the full-layer sweeps.
     */
    private byte weightHeuristic;
    /**
     * Ranking key per node index; the sweeps write it, priorityComparator sorts by it, and
     * randomizeEdgeOrder reuses it for random keys.
     */
    private float[] nodePriorities;
    /**
     * Scratch for medianPriority, sized in apply to the largest degree seen plus two so the edge
     * positions of any node fit.
     */
    private float[] medianBuffer;
    /**
     * Scratch array for sortLayer and applyOrder, sized to the node count after helper nodes have
     * been added.
     */
    private Node2[] nodeBuffer;
    /**
     * Per-node range width from crossingRestriction.computeRanges; together with offsets, keys are
     * mapped into offset to offset + scale.
     */
    private int[] scales;
    private int[] offsets;
    /**
     * One list cell per edge index; a non-null info marks the edge as open during a crossing
     * count, and the same cell is relinked between pending lists instead of allocating new ones.
     */
    private ListCell[] nodeCells;
    /**
     * Edges opened from the lower layer in countLayerCrossings and closed by an upper-layer node;
     * rightPending is the mirror image.
     */
    private NodeList2 leftPending;
    private NodeList2 rightPending;
    /**
     * Open arcs through helper nodes on the upper side of a layer pair; rightMoved holds those on
     * the lower side.
     */
    private NodeList2 leftMoved;
    private NodeList2 rightMoved;
    /**
     * Port side code per edge index at its source: PORT_NEGATIVE, PORT_NEUTRAL, PORT_POSITIVE or
     * PORT_UNSET, filled by GraphBuilder from createContext.
     */
    private byte[] sourcePortSides;
    private byte[] targetPortSides;
    /**
     * Port rank per edge index at its source; only positive values take part in comparisons, zero
     * means no rank.
     */
    private int[] sourcePortOrder;
    private int[] targetPortOrder;
    static final byte PORT_NEGATIVE = -1;
    static final byte PORT_NEUTRAL = 0;
    static final byte PORT_POSITIVE = 1;
    /**
     * Marks an edge end with no side; side rules are skipped whenever either compared edge carries
     * it.
     */
    static final byte PORT_UNSET = -2;
    /**
     * Edge orderings built from GraphBuilder; the port variants drive transposition, and the
     * active pair is what countTotalCrossings applies to the whole graph.
     */
    private Comparator leftEdgeComparator;
    private Comparator rightEdgeComparator;
    private Comparator leftPortComparator;
    private Comparator rightPortComparator;
    private Comparator activeLeftComparator;
    private Comparator activeRightComparator;
    private GraphModel currentModel;
    /**
     * Working copy of the layer lists; apply writes them back to the block graph at the end.
     */
    private NodeList2[] layers;
    /**
     * Layer index per node id; helper nodes get -(layer + 1), so a negative value is the test for
     * a helper everywhere below.
     */
    private int[] nodeLayer;
    /**
     * Position of each node in its layer, kept in step with the lists by sortLayer, assignIndices
     * and restoreOrder; sweepLayer uses odd values 2k + 1 for a while instead.
     */
    private int[] nodePosition;
    /**
     * Movable nodes per layer, null for layers with none; the whole array is null when
     * movableNodeCount is 0.
     */
    private Node2[][] movableNodesByLayer;
    /**
     * Nodes the cost function rejected, stored only for layers that also hold movable nodes.
     */
    private Node2[][] fixedNodesByLayer;
    /**
     * First and last layer holding a movable node; sweep limits its loops to this range.
     */
    private int firstMovableLayer;
    private int lastMovableLayer;
    /**
     * Number of movable nodes; 0 means no cost function restriction, and the loops then treat
     * every layer as free to reorder.
     */
    private int movableNodeCount;
    /**
     * Hint group per node id from the analysis' ordered items, -1 for none; null unless
     * createComparators found a positive maximum index.
     */
    int[] hintIndices;
    int maxHintIndex;
    Comparator hintComparator;
    /**
     * Optional ordering rule; mustPrecede vetoes swaps and gap choices, and its comparator
     * re-sorts layers after each change.
     */
    private CrossingRestriction crossingRestriction;
    private Comparator restrictionComparator;
    /**
     * Created from model data in apply; when isHandled is true it orders swept layers itself and
     * transposition is skipped.
     */
    private SweepController sweepController;
    public static final byte WEIGHT_AVERAGE = 0;
    public static final byte WEIGHT_MEDIAN = 1;
    /**
     * Per-node counts of opened edges by port side, indexed by side + 2: unset 0, negative 1,
     * neutral 2, positive 3. Shared scratch for both crossing counters, reset at the start of each
     * node.
     */
    final int[] portCounts = new int[4];
    private static final byte FLAG_PORT_ORDER = 3;
    private static final byte FLAG_PORT_SIDE = 1;
    private static final byte FLAG_LAYER_ORDER = 2;
    private static final byte FLAG_SWAPPED = 4;

    /**
     * Defaults: 250 restart rounds, transposition on, a 10000 ms budget and the average heuristic.
     */
    SubgraphLayerSequencer() {
        this.randomizationRounds = 250;
        this.transpositionEnabled = true;
        this.maximalDuration = 10000L;
        this.weightHeuristic = 0;
        this.firstMovableLayer = 0;
        this.lastMovableLayer = 0;
        this.movableNodeCount = 0;
    }

    /**
     * Reads the four SubgraphLayerSequencer settings; a missing key or a value of the wrong type
     * keeps the current setting, while a numeric weight heuristic other than 0 or 1 throws through
     * setWeightHeuristic.
     */
    void configure(final Map map) {
        Object value = map
                .get("SubgraphLayerSequencer.weightHeuristic");
        if (value instanceof Number) {
            this.setWeightHeuristic(((Number) value).byteValue());
        }
        value = map.get("SubgraphLayerSequencer.maximalDuration");
        if (value instanceof Number) {
            this.setMaximalDuration(((Number) value).longValue());
        }
        value = map
                .get("SubgraphLayerSequencer.transpositionEnabled");
        if (value instanceof Boolean) {
            this.setTranspositionEnabled((Boolean) value);
        }
        value = map
                .get("SubgraphLayerSequencer.randomizationRounds");
        if (value instanceof Number) {
            this.setRandomizationRounds(((Number) value).intValue());
        }
    }

    public void setTranspositionEnabled(final boolean transpositionEnabled) {
        this.transpositionEnabled = transpositionEnabled;
    }

    public boolean isTranspositionEnabled() {
        return this.transpositionEnabled;
    }

    /**
     * Accepts only WEIGHT_AVERAGE or WEIGHT_MEDIAN; any other value throws
     * IllegalArgumentException and keeps the old setting.
     */
    public void setWeightHeuristic(final byte weightHeuristic) {
        if (weightHeuristic != 0 && weightHeuristic != 1) {
            throw new IllegalArgumentException();
        }
        this.weightHeuristic = weightHeuristic;
    }

    public byte getWeightHeuristic() {
        return this.weightHeuristic;
    }

    public long getMaximalDuration() {
        return this.maximalDuration;
    }

    public int getRandomizationRounds() {
        return this.randomizationRounds;
    }

    /**
     * No range check; values of 0 or less make apply skip the restart rounds.
     */
    public void setRandomizationRounds(final int randomizationRounds) {
        this.randomizationRounds = randomizationRounds;
    }

    /**
     * Zero or a negative value leaves no time for restart rounds, because the deadline is taken
     * before the first sweeps; a value so large that the deadline sum overflows turns it negative
     * with the same effect.
     */
    public void setMaximalDuration(final long maximalDuration) {
        this.maximalDuration = maximalDuration;
    }

    /**
     * Allocates the four per-edge port arrays for the current edge count, marks every side
     * PORT_UNSET, and lets GraphBuilder fill them from the model; the returned builder then
     * creates the edge and port comparators.
     */
    private GraphBuilder createContext(final GraphModel GraphModel, final BlockGraph blockGraph,
            final Analysis analysis, final int[] array, final int[] array2) {
        this.sourcePortSides = new byte[GraphModel.edgeIdCount()];
        Arrays.fill(this.sourcePortSides, (byte) (-2));
        this.sourcePortOrder = new int[GraphModel.edgeIdCount()];
        this.targetPortSides = new byte[GraphModel.edgeIdCount()];
        Arrays.fill(this.targetPortSides, (byte) (-2));
        this.targetPortOrder = new int[GraphModel.edgeIdCount()];
        return GraphBuilder.createFromModel(GraphModel, blockGraph, analysis,
                array2, array, this.sourcePortSides, this.sourcePortOrder,
                this.targetPortSides, this.targetPortOrder, (byte) 1, (byte) 0);
    }

    /**
     * Gives every node a random key in nodePriorities and sets the graph's edge order by the key
     * of each edge's source (first comparator) and target (second); sweepAll calls it before
     * applying its port-side order.
     */
    private void randomizeEdgeOrder(final Graph graph, final Random2 random2) {
        final NodeCursor nodeCursor = graph.nodes();
        while (nodeCursor.ok()) {
            this.nodePriorities[nodeCursor.node().index()] = random2.nextInt();
            nodeCursor.next();
        }
        graph.setEdgeOrder(new Comparator() {
            public int compare(final Object o, final Object o2) {
                return Float.compare(SubgraphLayerSequencer.this.nodePriorities[((Edge) o)
                        .source().index()],
                        SubgraphLayerSequencer.this.nodePriorities[((Edge) o2)
                                .source().index()]);
            }
        }, new Comparator() {
            public int compare(final Object o, final Object o2) {
                return Float.compare(SubgraphLayerSequencer.this.nodePriorities[((Edge) o)
                        .target().index()],
                        SubgraphLayerSequencer.this.nodePriorities[((Edge) o2)
                                .target().index()]);
            }
        });
    }

    /**
     * Re-applies the active left and right edge comparators to the whole graph so the counters see
     * each node's edges in order, then sums crossings over each pair of neighbouring layers. With
     * movable nodes, pairs where neither layer holds one are left out of the total.
     */
    private int countTotalCrossings() {
        this.applyGraphComparators(this.currentModel, this.activeLeftComparator,
                this.activeRightComparator);
        int n = 0;
        for (int i = this.layers.length - 1; i > 0; --i) {
            if (this.movableNodeCount == 0 || this.movableNodesByLayer[i] != null
                    || this.movableNodesByLayer[i - 1] != null) {
                n += this.countLayerCrossings(this.layers[i - 1], this.layers[i]);
            }
        }
        return n;
    }

    /**
     * Walks the upper layer list and the lower layer list2 in lockstep, handing each upper node to
     * countLeftCrossings and each lower node to countRightCrossings, so an edge is opened at
     * whichever end is reached first and closed at the other. The four lists are cleared so each
     * count starts with no open edges; the two tail loops finish the longer layer.
     */
    private int countLayerCrossings(final NodeList2 list, final NodeList2 list2) {
        ListCell list3 = list.firstCell();
        ListCell list4 = list2.firstCell();
        this.leftPending.clear();
        this.rightPending.clear();
        this.leftMoved.clear();
        this.rightMoved.clear();
        int n = 0;
        while (list3 != null && list4 != null) {
            n += this.countLeftCrossings((Node2) list3.getInfo(),
                    this.leftPending, this.leftMoved, this.rightPending);
            n += this.countRightCrossings((Node2) list4.getInfo(),
                    this.rightPending, this.rightMoved, this.leftPending);
            list3 = list3.succ();
            list4 = list4.succ();
        }
        while (list3 != null) {
            n += this.countLeftCrossings((Node2) list3.getInfo(),
                    this.leftPending, this.leftMoved, this.rightPending);
            list3 = list3.succ();
        }
        while (list4 != null) {
            n += this.countRightCrossings((Node2) list4.getInfo(),
                    this.rightPending, this.rightMoved, this.leftPending);
            list4 = list4.succ();
        }
        return n;
    }

    /**
     * Returns the crossings found at one upper-layer node by walking its out-edges;
     * countLayerCrossings passes leftPending as list, leftMoved as list2 and rightPending as
     * list3. An edge whose cell info is null is met for the first time and opened; one already
     * opened from the lower side is closed, adding the open edges it passes. An edge into a helper
     * node is one end of an arc within the upper layer: the first end opens the helper's other
     * edge in list2, and the far end finds that cell open and closes it.
     */
    private int countLeftCrossings(final Node2 node2, final NodeList2 list, final NodeList2 list2,
            final NodeList2 list3) {
        final int n = this.nodePosition[node2.index()];
        final int[] portCounts = this.portCounts;
        final int[] portCounts2 = this.portCounts;
        final int[] portCounts3 = this.portCounts;
        final int[] portCounts4 = this.portCounts;
        // Zeroes all four entries of portCounts for this node.
        final int n2 = 3;
        portCounts3[n2] = (portCounts4[n2] = 0);
        portCounts4[2] = (portCounts4[2] = 0);
        final int n3 = 0;
        final int n4 = 1;
        portCounts[n4] = (portCounts2[n4] = 0);
        portCounts[n3] = 0;
        int n5 = 0;
        // The loop relies on the node's out-edges already being in comparator order, which
        // countTotalCrossings sets up.
        for (Edge edge = node2.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            final int index = edge.getIndex();
            final ListCell listCell = this.nodeCells[index];
            if (listCell.getInfo() == null) {
                // The helper's other edge is its next in-edge, or the previous one when this edge
                // is last.
                if (this.nodeLayer[edge.target().index()] < 0) {
                    final Edge edge2 = (edge.nextInEdge() == null) ? edge.getPrevLeft() : edge.nextInEdge();
                    final ListCell listCell2 = this.nodeCells[edge2.getIndex()];
                    list2.addLastCell(listCell2);
                    listCell2.setInfo(edge2);
                } else {
                    // Each arc still open on this side spans this node and so crosses the new
                    // edge.
                    n5 += list2.size();
                    list3.addLastCell(listCell);
                    listCell.setInfo(edge);
                }
                // Counts the opened edge under its source port side for the subtraction below; a
                // PORT_NEUTRAL edge (0) increments portCounts[2].
                final int[] portCounts5 = this.portCounts;
                final byte b = this.sourcePortSides[index];
                final int[] array = portCounts5;
                final int n6 = b + 2;
                ++array[n6];
            } else if (this.nodeLayer[edge.target().index()] < 0) {
                list2.unlinkCell(listCell);
                listCell.setInfo(null);
                for (ListCell d = listCell.succ(); d != null; d = d.succ()) {
                    ++n5;
                }
            } else {
                // The edge was opened from its lower end and sits in list; earlier cells in list
                // are edges opened from the lower side whose upper ends are still open.
                list.unlinkCell(listCell);
                listCell.setInfo(null);
                // With a port rank on this edge, every such earlier edge counts.
                if (this.sourcePortOrder[index] > 0) {
                    for (ListCell c = listCell.pred(); c != null; c = c.pred()) {
                        ++n5;
                    }
                    n5 += list3.size() + list2.size();
                }
                else {
                    // Without a rank, an earlier open edge counts only when its upper end lies
                    // further right, or when it leaves this same node from a higher port side; an
                    // unset side never wins the second test.
                    final byte b2 = this.sourcePortSides[index];
                    for (ListCell c2 = listCell.pred(); c2 != null; c2 = c2.pred()) {
                        final Edge edge3 = (Edge) c2.getInfo();
                        if (this.nodePosition[edge3.source().index()] > n || (b2 != (byte) (-2) && this.sourcePortSides[edge3.getIndex()] > b2)) {
                            ++n5;
                        }
                    }
                    // Edges opened from the upper side and still open (list3) and arcs still open
                    // on this side (list2) all lie across this edge.
                    n5 += list3.size() + list2.size();
                    // Takes back edges this same node opened earlier in the loop on the same port
                    // side, which list3.size() included; PORT_UNSET (-2) matches no case and
                    // nothing is taken back. Example: side 0 with two such edges subtracts
                    // portCounts[2] = 2.
                    switch (b2) {
                        case -1: {
                            n5 -= this.portCounts[1];
                            break;
                        }
                        case 0: {
                            n5 -= this.portCounts[2];
                            break;
                        }
                        case 1: {
                            n5 -= this.portCounts[3];
                            break;
                        }
                    }
                }
            }
        }
        return n5;
    }

    /**
     * Mirror of countLeftCrossings for a lower-layer node: walks its in-edges, uses target port
     * sides and ranks, treats helper sources as arcs within the lower layer, and receives
     * rightPending, rightMoved and leftPending from countLayerCrossings.
     */
    private int countRightCrossings(final Node2 node2, final NodeList2 list, final NodeList2 list2,
            final NodeList2 list3) {
        final int n = this.nodePosition[node2.index()];
        final int[] portCounts = this.portCounts;
        final int[] portCounts2 = this.portCounts;
        final int[] portCounts3 = this.portCounts;
        final int[] portCounts4 = this.portCounts;
        // Zeroes all four portCounts entries for this node.
        final int n2 = 3;
        portCounts3[n2] = (portCounts4[n2] = 0);
        portCounts4[2] = (portCounts4[2] = 0);
        final int n3 = 0;
        final int n4 = 1;
        portCounts[n4] = (portCounts2[n4] = 0);
        portCounts[n3] = 0;
        int n5 = 0;
        for (Edge edge = node2.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
            final int index = edge.getIndex();
            final ListCell listCell = this.nodeCells[index];
            if (listCell.getInfo() == null) {
                if (this.nodeLayer[edge.source().index()] < 0) {
                    final Edge edge2 = (edge.nextOutEdge() == null) ? edge.getPrevRight() : edge.nextOutEdge();
                    final ListCell listCell2 = this.nodeCells[edge2.getIndex()];
                    list2.addLastCell(listCell2);
                    listCell2.setInfo(edge2);
                } else {
                    n5 += list2.size();
                    list3.addLastCell(listCell);
                    listCell.setInfo(edge);
                }
                final int[] portCounts5 = this.portCounts;
                final byte b = this.targetPortSides[index];
                final int[] array = portCounts5;
                final int n6 = b + 2;
                ++array[n6];
            } else if (this.nodeLayer[edge.source().index()] < 0) {
                list2.unlinkCell(listCell);
                listCell.setInfo(null);
                for (ListCell d = listCell.succ(); d != null; d = d.succ()) {
                    ++n5;
                }
            } else {
                list.unlinkCell(listCell);
                listCell.setInfo(null);
                if (this.targetPortOrder[index] > 0) {
                    for (ListCell c = listCell.pred(); c != null; c = c.pred()) {
                        ++n5;
                    }
                    n5 += list3.size() + list2.size();
                }
                else {
                    final byte b2 = this.targetPortSides[index];
                    for (ListCell c2 = listCell.pred(); c2 != null; c2 = c2.pred()) {
                        final Edge edge3 = (Edge) c2.getInfo();
                        if (this.nodePosition[edge3.target().index()] > n || (b2 != (byte) (-2) && this.targetPortSides[edge3.getIndex()] > b2)) {
                            ++n5;
                        }
                    }
                    n5 += list3.size() + list2.size();
                    switch (b2) {
                        case -1: {
                            n5 -= this.portCounts[1];
                            break;
                        }
                        case 0: {
                            n5 -= this.portCounts[2];
                            break;
                        }
                        case 1: {
                            n5 -= this.portCounts[3];
                            break;
                        }
                    }
                }
            }
        }
        return n5;
    }

    /**
     * Runs sweepRange from the first to the last layer over the current positions and returns the
     * OR of the transposition result bits.
     */
    private byte transposeAll(final int[] array) {
        return this.sweepRange(0, this.layers.length - 1, array);
    }

    /**
     * Transposes layers n to n2 in ascending order when n <= n2 and in descending order otherwise.
     * Before each layer, every node's in-edges are sorted with rightPortComparator and out-edges
     * with leftPortComparator so the inversion counters see them in port order.
     */
    private byte sweepRange(final int n, final int n2, final int[] array) {
        byte b = 0;
        if (n <= n2) {
            boolean b2 = true;
            int n3 = 20;
            // The pre-decrement allows at most 19 passes; a pass is repeated only while the swap
            // bit (4) of a layer result is set.
            while (b2 && --n3 > 0) {
                b2 = false;
                for (int i = n; i <= n2; ++i) {
                    // With movable nodes, layers without any are not touched.
                    if (this.movableNodeCount <= 0 || this.movableNodesByLayer[i] != null) {
                        final NodeList2 list = this.layers[i];
                        this.setNodeComparators(list, this.rightPortComparator,
                                this.leftPortComparator);
                        final byte transposeLayer = this.transposeLayer(i, list, true, true,
                                array);
                        b2 = ((transposeLayer & 0x4) != 0x0);
                        b |= transposeLayer;
                    }
                }
            }
        } else {
            boolean b2 = true;
            int n4 = 20;
            while (b2 && --n4 > 0) {
                b2 = false;
                for (int j = n; j >= n2; --j) {
                    if (this.movableNodeCount <= 0 || this.movableNodesByLayer[j] != null) {
                        final NodeList2 list2 = this.layers[j];
                        this.setNodeComparators(list2, this.rightPortComparator,
                                this.leftPortComparator);
                        final byte transposeLayer2 = this.transposeLayer(j, list2, true, true,
                                array);
                        b2 = ((transposeLayer2 & 0x4) != 0x0);
                        b |= transposeLayer2;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Runs a left-to-right and then a right-to-left pass of adjacent swaps over one layer; b
     * enables the in-edge side, b2 the out-edge side. In restricted mode a layer without movable
     * nodes returns 0 unchanged.
     */
    private byte transposeLayer(final int n, final NodeList2 list, final boolean b, final boolean b2,
            final int[] array) {
        if (this.movableNodeCount <= 0 || this.movableNodesByLayer[n] != null) {
            return (byte) (this.transposeLeftPairs(list, b, b2, array) | this.transposeRightPairs(list, b, b2, array));
        }
        return 0;
    }

    // result bits: 4 = a pair was swapped, 2 = in-edges affected, 1 = out-edges affected
    private byte transposeLeftPairs(final NodeList2 list, final boolean b, final boolean b2, final int[] array) {
        // Left-to-right pass over adjacent pairs, node2 left and node3 right. After a swap the
        // moved node sits in cell, which becomes the left cell of the next pair, so one pass can
        // carry a node several places to the right.
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        ListCell cell = list.firstCell();
        for (int n4 = 0; n4 < list.size() - 1; ++n4) {
            final ListCell d = cell;
            cell = d.succ();
            final Node2 node2 = (Node2) d.getInfo();
            final Node2 node3 = (Node2) cell.getInfo();
            // A pair of two fixed nodes is not compared; a pair with at least one movable node is.
            if (this.movableNodeCount > 0 && !this.isMovable(node2) && !this.isMovable(node3)) {
                continue;
            }
            // Nodes in different hint groups keep their order, while a node without a hint (-1)
            // can pass any other; the crossing restriction is consulted only when there are no
            // hints.
            if (this.hintIndices != null) {
                final int n5 = this.hintIndices[node2.index()];
                final int n6 = this.hintIndices[node3.index()];
                if (n5 >= 0 && n6 >= 0 && n5 != n6) {
                    continue;
                }
            }
            else if (this.crossingRestriction != null && this.crossingRestriction.mustPrecede(this.currentModel, node2, node3)) {
                continue;
            }
            // countEdgeInversions holds the cost of the current order and countEdgeInversions2 the
            // cost after a swap. A side's second count is skipped when its first is zero and the
            // other side is off, since a zero cost cannot be lowered.
            int countEdgeInversions = 0;
            int countEdgeInversions2 = 0;
            if (b) {
                countEdgeInversions = this.countEdgeInversions(node2, node3, array);
                if (b2 || countEdgeInversions > 0) {
                    countEdgeInversions2 = this.countEdgeInversions(node3, node2, array);
                }
            }
            if (b2) {
                countEdgeInversions += this.countPortInversions(node2, node3, array);
                if (b || countEdgeInversions > 0) {
                    countEdgeInversions2 += this.countPortInversions(node3, node2, array);
                }
            }
            // A strictly lower swapped cost swaps and sets the swap bit; equal costs fall to the
            // helper-arc tie-breaker below, which swaps without setting the swap bit.
            if (countEdgeInversions >= countEdgeInversions2) {
                if (countEdgeInversions > countEdgeInversions2) {
                    n = 1;
                    // Exchanges the two positions in array and the two cell contents, keeping
                    // array in step with the list.
                    final int n7 = array[node2.index()];
                    array[node2.index()] = array[node3.index()];
                    array[node3.index()] = n7;
                    cell.setInfo(node2);
                    d.setInfo(node3);
                    // Records whether the swap can affect out-edges (bit 1) or in-edges (bit 2) at
                    // the neighbouring layers.
                    n3 |= ((node2.outDegree() > 0 || node3.outDegree() > 0) ? 1 : 0);
                    n2 |= ((node2.inDegree() > 0 || node3.inDegree() > 0) ? 1 : 0);
                    // Restores edge order at both nodes after their neighbour order changed;
                    // node2, which moved right, and node3, which moved left, are corrected from
                    // opposite ends of their edge lists.
                    this.updateCellOrder(node2, b ? this.rightPortComparator : null, b2 ? this.leftPortComparator : null, true);
                    this.updateCellOrder(node3, b ? this.rightPortComparator : null, b2 ? this.leftPortComparator : null, false);
                }
                else {
                    // Tie: swap only when node3's helper-arc pull is strictly smaller than
                    // node2's; see countSwapCost.
                    final int countSwapCost = this.countSwapCost(node2, node3, true, true, array);
                    final int countSwapCost2 = this.countSwapCost(node3, node2, true, true, array);
                    if (countSwapCost2 < countSwapCost) {
                        final int n8 = array[node2.index()];
                        array[node2.index()] = array[node3.index()];
                        array[node3.index()] = n8;
                        cell.setInfo(node2);
                        d.setInfo(node3);
                        n3 |= ((node2.outDegree() > 0 || node3.outDegree() > 0) ? 1 : 0);
                        n2 |= ((node2.inDegree() > 0 || node3.inDegree() > 0) ? 1 : 0);
                        this.updateCellOrder(node2, b ? this.rightPortComparator : null, b2 ? this.leftPortComparator : null, true);
                        this.updateCellOrder(node3, b ? this.rightPortComparator : null, b2 ? this.leftPortComparator : null, false);
                    }
                }
            }
        }
        return (byte) (((n != 0) ? 4 : 0) | ((n2 != 0) ? 2 : 0) | ((n3 != 0) ? 1 : 0));
    }

    private byte transposeRightPairs(final NodeList2 list, final boolean b, final boolean b2, final int[] array) {
        // Right-to-left mirror of transposeLeftPairs: d is the right cell and cell its left
        // neighbour, so a node that moved left is compared again with its next left neighbour.
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        ListCell cell = list.lastCell();
        for (int n4 = list.size() - 2; n4 >= 0; --n4) {
            final ListCell d = cell;
            cell = cell.pred();
            final Node2 node2 = (Node2) cell.getInfo();
            final Node2 node3 = (Node2) d.getInfo();
            if (this.movableNodeCount > 0 && !this.isMovable(node2) && !this.isMovable(node3)) {
                continue;
            }
            if (this.hintIndices != null) {
                final int n5 = this.hintIndices[node2.index()];
                final int n6 = this.hintIndices[node3.index()];
                if (n5 >= 0 && n6 >= 0 && n5 != n6) {
                    continue;
                }
            }
            else if (this.crossingRestriction != null && this.crossingRestriction.mustPrecede(this.currentModel, node2, node3)) {
                continue;
            }
            int countEdgeInversions = 0;
            int countEdgeInversions2 = 0;
            if (b) {
                countEdgeInversions = this.countEdgeInversions(node2, node3, array);
                if (b2 || countEdgeInversions > 0) {
                    countEdgeInversions2 = this.countEdgeInversions(node3, node2, array);
                }
            }
            if (b2) {
                countEdgeInversions += this.countPortInversions(node2, node3, array);
                if (b || countEdgeInversions > 0) {
                    countEdgeInversions2 += this.countPortInversions(node3, node2, array);
                }
            }
            if (countEdgeInversions >= countEdgeInversions2) {
                if (countEdgeInversions > countEdgeInversions2) {
                    n = 1;
                    final int n7 = array[node2.index()];
                    array[node2.index()] = array[node3.index()];
                    array[node3.index()] = n7;
                    d.setInfo(node2);
                    cell.setInfo(node3);
                    n3 |= ((node2.outDegree() > 0 || node3.outDegree() > 0) ? 1 : 0);
                    n2 |= ((node2.inDegree() > 0 || node3.inDegree() > 0) ? 1 : 0);
                    this.updateCellOrder(node2, b ? this.rightPortComparator : null, b2 ? this.leftPortComparator : null, true);
                    this.updateCellOrder(node3, b ? this.rightPortComparator : null, b2 ? this.leftPortComparator : null, false);
                }
                else {
                    final int countSwapCost = this.countSwapCost(node2, node3, true, true, array);
                    final int countSwapCost2 = this.countSwapCost(node3, node2, true, true, array);
                    // Unlike the left pass, an exact tie also swaps when both sides are counted.
                    if (countSwapCost2 < countSwapCost || (countSwapCost2 == countSwapCost && b && b2)) {
                        final int n8 = array[node2.index()];
                        array[node2.index()] = array[node3.index()];
                        array[node3.index()] = n8;
                        d.setInfo(node2);
                        cell.setInfo(node3);
                        n3 |= ((node2.outDegree() > 0 || node3.outDegree() > 0) ? 1 : 0);
                        n2 |= ((node2.inDegree() > 0 || node3.inDegree() > 0) ? 1 : 0);
                        this.updateCellOrder(node2, b ? this.rightPortComparator : null, b2 ? this.leftPortComparator : null, true);
                        this.updateCellOrder(node3, b ? this.rightPortComparator : null, b2 ? this.leftPortComparator : null, false);
                    }
                }
            }
        }
        return (byte) (((n != 0) ? 4 : 0) | ((n2 != 0) ? 2 : 0) | ((n3 != 0) ? 1 : 0));
    }

    /**
     * Restores the comparator order of a node's edges after one move, through
     * currentModel.changeEdge. With b true it relinks the current last edge next to the original
     * first edge for as long as the comparator still puts that first edge after the last one; with
     * b false it relinks first edges toward the original last edge. A null comparator or a degree
     * below 2 leaves that side as it is.
     */
    private void updateCellOrder(final Node2 node2, final Comparator comparator, final Comparator comparator2, final boolean b) {
        if (b) {
            if (comparator != null && node2.inDegree() > 1) {
                final Edge edge = node2.firstInEdge();
                for (Edge last = node2.lastInEdge(); comparator.compare(edge, last) > 0; last = node2.lastInEdge()) {
                    if (last.nextOutEdge() != null) {
                        this.currentModel.changeEdge(last, last.nextOutEdge(), edge, 1, 1);
                    }
                    else {
                        this.currentModel.changeEdge(last, last.getPrevRight(), edge, 0, 1);
                    }
                }
            }
            if (comparator2 != null && node2.outDegree() > 1) {
                final Edge edge2 = node2.firstOutEdge();
                for (Edge last2 = node2.lastOutEdge(); comparator2.compare(edge2, last2) > 0; last2 = node2.lastOutEdge()) {
                    if (last2.nextInEdge() != null) {
                        this.currentModel.changeEdge(last2, edge2, last2.nextInEdge(), 1, 1);
                    }
                    else {
                        this.currentModel.changeEdge(last2, edge2, last2.getPrevLeft(), 1, 0);
                    }
                }
            }
        }
        else {
            if (comparator != null && node2.inDegree() > 1) {
                final Edge edge = node2.lastInEdge();
                for (Edge first = node2.firstInEdge(); comparator.compare(first, edge) > 0; first = node2.firstInEdge()) {
                    if (first.nextOutEdge() != null) {
                        this.currentModel.changeEdge(first, first.nextOutEdge(), edge, 1, 0);
                    }
                    else {
                        this.currentModel.changeEdge(first, first.getPrevRight(), edge, 0, 0);
                    }
                }
            }
            if (comparator2 != null && node2.outDegree() > 1) {
                final Edge edge2 = node2.lastOutEdge();
                for (Edge first2 = node2.firstOutEdge(); comparator2.compare(first2, edge2) > 0; first2 = node2.firstOutEdge()) {
                    if (first2.nextInEdge() != null) {
                        this.currentModel.changeEdge(first2, edge2, first2.nextInEdge(), 0, 1);
                    }
                    else {
                        this.currentModel.changeEdge(first2, edge2, first2.getPrevLeft(), 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Tie-breaker cost for keeping node2 before node3: each in- or out-edge arc of node2 adds +1
     * when its partner sits right of node2 and -1 when left. Example: node2 at 1 with a partner at
     * 5 scores +1, node3 at 2 with a partner at 0 scores -1; -1 < +1, so the pair swaps and each
     * node moves toward its partner.
     */
    private int countSwapCost(final Node2 node2, final Node2 node3, final boolean b, final boolean b2, final int[] array) {
        int n = 0;
        if (b) {
            n = this.countLeftSwapCost(node2, node3, array);
        }
        if (b2) {
            n += this.countRightSwapCost(node2, node3, array);
        }
        return n;
    }

    /**
     * The partner is found through the helper's other out-edge, next or previous when this one is
     * last; arcs joining the two nodes of the pair are left out.
     */
    private int countLeftSwapCost(final Node2 node2, final Node2 node3, final int[] array) {
        int n = 0;
        final int n2 = array[node2.index()];
        for (Edge edge = node2.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
            if (this.nodeLayer[edge.source().index()] < 0) {
                final Node2 w = (edge.nextOutEdge() == null) ? edge.getPrevRight().target() : edge.nextOutEdge().target();
                if (w != node3) {
                    final int n3 = array[w.index()] - n2;
                    n += ((n3 > 0) ? 1 : ((n3 < 0) ? -1 : 0));
                }
            }
        }
        return n;
    }

    /**
     * Same as countLeftSwapCost for arcs reached through out-edges into helper nodes.
     */
    private int countRightSwapCost(final Node2 node2, final Node2 node3, final int[] array) {
        int n = 0;
        final int n2 = array[node2.index()];
        for (Edge edge = node2.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            if (this.nodeLayer[edge.target().index()] < 0) {
                final Node2 u = (edge.nextInEdge() == null) ? edge.getPrevLeft().source() : edge.nextInEdge().source();
                if (u != node3) {
                    final int n3 = array[u.index()] - n2;
                    n += ((n3 > 0) ? 1 : ((n3 < 0) ? -1 : 0));
                }
            }
        }
        return n;
    }

    /**
     * Counts out-edge crossings between node2 and node3 if node2 stays left of node3, by merging
     * their out-edge lists, which must already be in port order. Taking an edge of node2 adds the
     * number of node3 edges taken so far, which cross it; taking an edge of node3 raises that
     * number. Edges into helper nodes compare by their partner's position in the same layer, and
     * arcs joining the pair are skipped.
     */
    private int countPortInversions(final Node2 node2, final Node2 node3, final int[] array) {
        Edge edge = node2.firstOutEdge();
        Edge edge2 = node3.firstOutEdge();
        int n = 0;
        int n2 = 0;
        while (edge != null && edge2 != null) {
            boolean b = true;
            if (this.nodeLayer[edge.target().index()] < 0) {
                final Edge edge3 = (edge.nextInEdge() == null) ? edge.getPrevLeft() : edge.nextInEdge();
                final Node2 w = edge3.source();
                if (w == node3) {
                    edge = edge.nextOutEdge();
                    continue;
                }
                // before is true when node2's arc goes to a node left of node2.
                final boolean before = array[w.index()] < array[node2.index()];
                if (this.nodeLayer[edge2.target().index()] < 0) {
                    final Edge edge4 = (edge2.nextInEdge() == null) ? edge2.getPrevLeft() : edge2.nextInEdge();
                    final Node2 w2 = edge4.source();
                    if (w2 == node2) {
                        edge2 = edge2.nextOutEdge();
                        continue;
                    }
                    final boolean before2 = array[w2.index()] < array[node3.index()];
                    // Both arcs point the same way: node2's edge is taken first when its partner
                    // lies further right, and equal partners fall to the partners' port sides and
                    // then ranks.
                    if (before2 == before) {
                        final int n3 = array[w.index()] - array[w2.index()];
                        if (n3 == 0) {
                            final int index3 = edge3.getIndex();
                            final byte b2 = this.sourcePortSides[index3];
                            final int index4 = edge4.getIndex();
                            final byte b3 = this.sourcePortSides[index4];
                            if (b2 != (byte) (-2) && b3 != (byte) (-2)) {
                                if (b2 < b3) {
                                    b = false;
                                }
                                else if (b2 == b3) {
                                    final int n4 = this.sourcePortOrder[index3];
                                    final int n5 = this.sourcePortOrder[index4];
                                    if (n4 != 0 && n5 != 0 && n4 < n5) {
                                        b = false;
                                    }
                                }
                            }
                        }
                        else {
                            b = (n3 > 0);
                        }
                    }
                    else {
                        // Arcs point opposite ways: node2's edge is taken first exactly when its
                        // arc points left.
                        b = before;
                    }
                }
                else {
                    // Only node2 has an arc here: it is taken first when it points left.
                    b = before;
                }
            }
            else if (this.nodeLayer[edge2.target().index()] < 0) {
                // Only node3 has an arc: node2's edge is taken first when the arc's partner is not
                // left of node2.
                final Edge edge5 = (edge2.nextInEdge() == null) ? edge2.getPrevLeft() : edge2.nextInEdge();
                final Node2 w3 = edge5.source();
                if (w3 == node2) {
                    edge2 = edge2.nextOutEdge();
                    continue;
                }
                b = (array[w3.index()] >= array[node2.index()]);
            }
            else {
                // Two regular edges: the one ending further left is taken first; on equal targets,
                // a higher target port side or, on one side, a higher positive rank on node2's
                // edge puts node3's edge first.
                final int n6 = array[edge.target().index()];
                final int n7 = array[edge2.target().index()];
                if (n6 == n7) {
                    final int index5 = edge.getIndex();
                    final byte b4 = this.targetPortSides[index5];
                    final int index6 = edge2.getIndex();
                    final byte b5 = this.targetPortSides[index6];
                    if (b4 != (byte) (-2) && b5 != (byte) (-2)) {
                        if (b4 > b5) {
                            b = false;
                        }
                        else if (b4 == b5) {
                            final int n8 = this.targetPortOrder[index5];
                            final int n9 = this.targetPortOrder[index6];
                            if (n8 != 0 && n9 != 0 && n8 > n9) {
                                b = false;
                            }
                        }
                    }
                }
                else {
                    b = (n6 < n7);
                }
            }
            if (b) {
                n += n2;
                edge = edge.nextOutEdge();
            }
            else {
                ++n2;
                edge2 = edge2.nextOutEdge();
            }
        }
        // Leftover node2 edges each cross every node3 edge taken, except arcs that lead to node3
        // itself.
        if (n2 > 0) {
            while (edge != null) {
                if (this.nodeLayer[edge.target().index()] < 0) {
                    final Node2 j = (edge.nextInEdge() == null) ? edge.getPrevLeft().source() : edge.nextInEdge().source();
                    if (j != node3) {
                        n += n2;
                    }
                }
                else {
                    n += n2;
                }
                edge = edge.nextOutEdge();
            }
        }
        return n;
    }

    /**
     * In-edge counterpart of countPortInversions, merging the two in-edge lists by source
     * position. Example with regular edges only: node2's sources at 1 and 4, node3's at 2 and 3. 1
     * is taken (adds 0), then 2 and 3 from node3 raise the count to 2, and the leftover 4 adds 2,
     * giving 2 crossings.
     */
    private int countEdgeInversions(final Node2 node2, final Node2 node3, final int[] array) {
        Edge edge = node2.firstInEdge();
        Edge edge2 = node3.firstInEdge();
        int n = 0;
        int n2 = 0;
        while (edge != null && edge2 != null) {
            boolean b = true;
            // Helper sources are resolved to their partner in this layer, with target port sides
            // and ranks deciding ties between arcs.
            if (this.nodeLayer[edge.source().index()] < 0) {
                final Edge edge3 = (edge.nextOutEdge() == null) ? edge.getPrevRight() : edge.nextOutEdge();
                final Node2 u = edge3.target();
                if (u == node3) {
                    edge = edge.nextInEdge();
                    continue;
                }
                final boolean before = array[u.index()] < array[node2.index()];
                if (this.nodeLayer[edge2.source().index()] < 0) {
                    final Edge edge4 = (edge2.nextOutEdge() == null) ? edge2.getPrevRight() : edge2.nextOutEdge();
                    final Node2 u2 = edge4.target();
                    if (u2 == node2) {
                        edge2 = edge2.nextInEdge();
                        continue;
                    }
                    final boolean before2 = array[u2.index()] < array[node3.index()];
                    if (before2 == before) {
                        final int n3 = array[u.index()] - array[u2.index()];
                        if (n3 == 0) {
                            final int index3 = edge3.getIndex();
                            final byte b2 = this.targetPortSides[index3];
                            final int index4 = edge4.getIndex();
                            final byte b3 = this.targetPortSides[index4];
                            if (b2 != (byte) (-2) && b3 != (byte) (-2)) {
                                if (b2 < b3) {
                                    b = false;
                                }
                                else if (b2 == b3) {
                                    final int n4 = this.targetPortOrder[index3];
                                    final int n5 = this.targetPortOrder[index4];
                                    if (n4 != 0 && n5 != 0 && n4 < n5) {
                                        b = false;
                                    }
                                }
                            }
                        }
                        else {
                            b = (n3 > 0);
                        }
                    }
                    else {
                        b = before;
                    }
                }
                else {
                    b = before;
                }
            }
            else if (this.nodeLayer[edge2.source().index()] < 0) {
                final Node2 node5 = (edge2.nextOutEdge() == null) ? edge2.getPrevRight().target() : edge2.nextOutEdge().target();
                if (node5 == node2) {
                    edge2 = edge2.nextInEdge();
                    continue;
                }
                b = (array[node5.index()] >= array[node2.index()]);
            }
            else {
                final int n6 = array[edge.source().index()];
                final int n7 = array[edge2.source().index()];
                if (n6 == n7) {
                    final int index5 = edge.getIndex();
                    final byte b4 = this.sourcePortSides[index5];
                    final int index6 = edge2.getIndex();
                    final byte b5 = this.sourcePortSides[index6];
                    if (b4 != (byte) (-2) && b5 != (byte) (-2)) {
                        if (b4 > b5) {
                            b = false;
                        }
                        else if (b4 == b5) {
                            final int n8 = this.sourcePortOrder[index5];
                            final int n9 = this.sourcePortOrder[index6];
                            if (n8 != 0 && n9 != 0 && n8 > n9) {
                                b = false;
                            }
                        }
                    }
                }
                else {
                    b = (n6 < n7);
                }
            }
            if (b) {
                n += n2;
                edge = edge.nextInEdge();
            }
            else {
                ++n2;
                edge2 = edge2.nextInEdge();
            }
        }
        // Leftover node2 in-edges cross every node3 edge taken, except arcs to node3.
        if (n2 > 0) {
            while (edge != null) {
                if (this.nodeLayer[edge.source().index()] < 0) {
                    final Node2 u3 = (edge.nextOutEdge() == null) ? edge.getPrevRight().target() : edge.nextOutEdge().target();
                    if (u3 != node3) {
                        n += n2;
                    }
                }
                else {
                    n += n2;
                }
                edge = edge.nextInEdge();
            }
        }
        return n;
    }

    /**
     * Splits each block graph layer into nodes the cost function accepts, which are also marked
     * movable in the model, and the rest. Only layers with at least one accepted node get entries,
     * with their rejected nodes kept as fixed nodes for the gap search in sweepLayer. Both paths
     * return true; movableNodeCount is 0 when nothing was accepted, which apply treats as nothing
     * to do.
     */
    private boolean collectMovableNodes(final GraphModel GraphModel, final BlockGraph blockGraph,
            final CostFunction costFunction) {
        final Node2[][] array = new Node2[blockGraph.layerCount()][];
        final Node2[][] array2 = new Node2[blockGraph.layerCount()][];
        // n ends as the first and max as the last layer with an accepted node; n2 counts accepted
        // nodes.
        int n = Integer.MAX_VALUE;
        int max = 0;
        int n2 = 0;
        final List<Node2> list = new ArrayList<Node2>(120);
        final List<Node2> list2 = new ArrayList<Node2>(120);
        for (int i = 0; i < blockGraph.layerCount(); ++i) {
            list.clear();
            list2.clear();
            for (ListCell cell = blockGraph.getLayer(i).getNodes().firstCell(); cell != null; cell = cell.succ()) {
                final Node2 node2 = (Node2) cell.getInfo();
                if (costFunction.accepts(node2)) {
                    list.add(node2);
                    GraphModel.markMovable(node2);
                }
                else {
                    list2.add(node2);
                }
            }
            if (list.size() > 0) {
                if (list2.size() > 0) {
                    array2[i] = list2.toArray(new Node2[list2.size()]);
                }
                if (i < n) {
                    n = i;
                }
                max = i;
                array[i] = list.toArray(new Node2[list.size()]);
                n2 += array[i].length;
            }
        }
        if (n2 > 0) {
            this.movableNodesByLayer = array;
            this.movableNodeCount = n2;
            this.firstMovableLayer = n;
            this.lastMovableLayer = max;
            this.fixedNodesByLayer = array2;
            return true;
        }
        this.movableNodeCount = 0;
        this.movableNodesByLayer = null;
        this.fixedNodesByLayer = null;
        return true;
    }

    /**
     * A node counts as movable when its index is below movableNodeCount, so with a count of 0 no
     * node passes; apply's random shuffle uses the same index test inline.
     */
    private final boolean isMovable(final Node2 node2) {
        return node2.index() < this.movableNodeCount;
    }

    /**
     * True when either end passes the same index test as isMovable.
     */
    private final boolean touchesMovable(final Edge edge) {
        return edge.source().index() < this.movableNodeCount || edge.target().index() < this.movableNodeCount;
    }

    /**
     * Runs the whole ordering on one block graph and writes the resulting layer lists back into
     * it. The sweeps run inside try so the finally block re-sorts by hints or restriction, removes
     * the helper nodes and clears the working state even when a sweep throws.
     */
    @Override
    public void apply(final GraphModel graphModel, final BlockGraph blockGraph, final Analysis analysis, final PortAssigner portAssigner) {
        // Later code checks crossingRestriction for null before each use.
        this.sweepController = (SweepController) graphModel.getData(DataKeys.SWEEP_CONTROLLER).create(graphModel);
        this.crossingRestriction = (CrossingRestriction) graphModel.getData(DataKeys.CROSSING_RESTRICTION).create(graphModel);
        final CostFunction costFunction = graphModel.getData(DataKeys.COST_FUNCTION);
        boolean b = false;
        if (costFunction != null) {
            b = this.collectMovableNodes(graphModel, blockGraph, costFunction);
        }
        else {
            this.movableNodeCount = 0;
            this.movableNodesByLayer = null;
            this.fixedNodesByLayer = null;
        }
        // collectMovableNodes always returns true, so b is true exactly when a cost function
        // exists; if it accepted no node, the layers are left as they are.
        if (b && this.movableNodeCount == 0) {
            return;
        }
        // Working layers are filled below from the block graph in its current order.
        this.layers = new NodeList2[blockGraph.layerCount()];
        int n = 0;
        final List<Node2> list = new ArrayList<Node2>();
        int n2 = 0;
        final NodeCursor nodeCursor = graphModel.nodes();
        // n2 sums the analysis edge counts of every node to size the arrays for the helper nodes
        // added below.
        while (nodeCursor.ok()) {
            n2 += analysis.getNodeData(nodeCursor.node()).getEdgeCount();
            nodeCursor.next();
        }
        // Sized for the existing node ids plus n2 / 2 further ids for helper nodes.
        this.nodeLayer = new int[graphModel.nodeIdCount() + n2 / 2];
        this.nodePosition = new int[graphModel.nodeIdCount() + n2 / 2];
        for (int i = 0; i < blockGraph.layerCount(); ++i) {
            this.layers[i] = new NodeList2();
            int j = 0;
            for (ListCell nodeCell = blockGraph.getLayer(i).getNodes().firstCell(); nodeCell != null; nodeCell = nodeCell.succ()) {
                final Node2 node2 = (Node2) nodeCell.getInfo();
                final ElementStyle blockStyle = analysis.getNodeData(node2);
                // Each listed edge whose source is this node gets a helper node joined to both of
                // its ends by two edges from the port assigner; the helper goes into list so
                // finally can remove it.
                if (blockStyle.getEdgeCount() > 0) {
                    for (ListCell cell = blockStyle.firstEdgeCell(); cell != null; cell = cell.succ()) {
                        final Edge edge = (Edge) cell.getInfo();
                        final EdgeFlags edgeFlags = analysis.getEdgeData(edge);
                        if (edge.source() == node2) {
                            // temporary dummy node, removed again when the layout is done
                            final Node2 node3 = graphModel.createNode();
                            list.add(node3);
                            int max;
                            if (edgeFlags.isInverted()) {
                                portAssigner.createReverseEdge(node3, node2, edge, false, true);
                                portAssigner.createEdge(node3, edge.target(), edge, false, true);
                                max = Math.max(n, edge.target().inDegree());
                            }
                            else {
                                portAssigner.createEdge(node2, node3, edge, true, false);
                                portAssigner.createReverseEdge(edge.target(), node3, edge, true, false);
                                max = Math.max(n, edge.target().outDegree());
                            }
                            // n keeps the largest degree seen, at least 2 once a helper exists,
                            // and later sizes medianBuffer.
                            n = Math.max(2, max);
                            // Helpers get position -1 and layer -(i + 1), for example -1 for layer
                            // 0, and are never appended to a layer list.
                            this.nodePosition[node3.index()] = -1;
                            this.nodeLayer[node3.index()] = -(i + 1);
                        }
                    }
                }
                // Every real node adds its larger degree to n and gets its layer and its position
                // j in list order.
                n = Math.max(n, Math.max(node2.inDegree(), node2.outDegree()));
                this.layers[i].append(node2);
                this.nodePosition[node2.index()] = j;
                this.nodeLayer[node2.index()] = i;
                ++j;
            }
        }
        this.leftPending = new NodeList2();
        this.rightPending = new NodeList2();
        this.leftMoved = new NodeList2();
        this.rightMoved = new NodeList2();
        // Scratch buffers are sized after helper creation so the indices of helper nodes and edges
        // fit.
        this.nodeBuffer = new Node2[graphModel.nodeCount()];
        this.nodePriorities = new float[graphModel.nodeCount()];
        this.nodeCells = new ListCell[graphModel.edgeCount()];
        final NodeList2 cellSource = new NodeList2();
        // One cell per edge index, from the last index down; each is added to the otherwise empty
        // cellSource and popped again, so the list holds at most that one cell, and the cell
        // starts with null info, that is, closed.
        int edgeCount = graphModel.edgeCount() - 1;
        while (edgeCount >= 0) {
            this.nodeCells[edgeCount] = cellSource.addCell(null);
            cellSource.pop();
            --edgeCount;
        }
        this.medianBuffer = new float[n + 2];
        // Reads nodePriorities on every compare, so it always sees the keys the latest sweep
        // wrote.
        this.priorityComparator = new PriorityComparator(this.nodePriorities);
        // With usable hints every layer is first sorted by hint group; otherwise a crossing
        // restriction, if present, computes per-node ranges and its comparator sorts each layer.
        if (this.createComparators(graphModel, this.layers, analysis)) {
            this.hintComparator = new GraphBuilder.IndexComparator(this.hintIndices);
            for (int k = 0; k < this.layers.length; ++k) {
                this.sortLayer(this.layers[k], this.nodePosition, this.hintComparator);
            }
        }
        else if (this.crossingRestriction != null) {
            this.scales = new int[graphModel.nodeCount()];
            this.offsets = new int[graphModel.nodeCount()];
            this.crossingRestriction.init(graphModel, analysis, true);
            this.crossingRestriction.computeRanges(graphModel, this.offsets, this.scales);
            this.restrictionComparator = this.crossingRestriction.createComparator(graphModel, this.layers, this.nodePosition);
            for (int l = 0; l < this.layers.length; ++l) {
                this.sortLayer(this.layers[l], this.nodePosition, this.restrictionComparator);
            }
        }
        // currentModel is read by transposition and restriction checks and is set only for the
        // duration of the try block.
        this.currentModel = graphModel;
        try {
            // Builds port arrays for the model that now includes the helper nodes and derives the
            // four comparators; the plain edge comparators become the active pair used by
            // countTotalCrossings.
            final GraphBuilder fromModel = createContext(graphModel, blockGraph, analysis, this.nodePosition, this.nodeLayer);
            this.leftEdgeComparator = fromModel.createEdgeComparator(false);
            this.rightEdgeComparator = fromModel.createEdgeComparator(true);
            this.leftPortComparator = fromModel.createPortComparator(true);
            this.rightPortComparator = fromModel.createPortComparator(false);
            this.activeLeftComparator = this.leftEdgeComparator;
            this.activeRightComparator = this.rightEdgeComparator;
            // Deadline for the restart rounds; the first sweeps and the first stable sweep run
            // regardless of it.
            final long n5 = System.currentTimeMillis() + this.getMaximalDuration();
            // A fixed seed makes repeated runs on the same input produce the same order.
            final Random2 random2 = new Random2(666L);
            // Initial order from sweepAll without randomness, passed to the controller before the
            // first stable sweep.
            this.sweepAll(graphModel, this.layers, this.nodePosition, null);
            this.sweepController.update(this.layers, this.nodePosition, true);
            final int[] array3 = new int[this.nodePosition.length];
            // n6 is the best crossing count so far and array3 keeps the positions that reached it.
            int n6 = this.sweepUntilStable(random2);
            this.copyPositions(this.nodePosition, array3);
            // Restarts run only while time remains and the best order still has crossings.
            if (System.currentTimeMillis() < n5 && n6 > 0) {
                for (int n7 = 0; n7 < this.randomizationRounds && n6 > 0 && System.currentTimeMillis() < n5; ++n7) {
                    // Rounds alternate in pairs: rounds 0, 1, 4, 5 and so on rebuild the order by
                    // a depth-first search over a shuffled edge order, while rounds 2, 3, 6, 7 and
                    // so on shuffle each layer with random keys.
                    if ((n7 & 0x3) < 2) {
                        this.sweepAll(graphModel, this.layers, this.nodePosition, random2);
                    }
                    else {
                        for (int n8 = 0; n8 < this.layers.length; ++n8) {
                            // Without a cost function every node gets a random key, kept within
                            // the bounds of its hint group or restriction range where those exist,
                            // and the layer is sorted by it.
                            if (this.movableNodeCount == 0) {
                                if (this.hintIndices == null && this.crossingRestriction == null) {
                                    for (int n9 = 0; n9 < this.nodePriorities.length; ++n9) {
                                        this.nodePriorities[n9] = random2.nextFloat();
                                    }
                                }
                                else if (this.hintIndices != null) {
                                    // Example with maxHintIndex 3: a node in group 0 gets a key in
                                    // [2, 3), group 1 in [4, 5), group 3 in [8, 9), so hinted
                                    // groups stay in order, while nodes without a hint get a key
                                    // anywhere in [0, 8).
                                    for (int n10 = 0; n10 < this.nodePriorities.length; ++n10) {
                                        final int n11 = this.hintIndices[n10];
                                        if (n11 < 0) {
                                            this.nodePriorities[n10] = random2.nextFloat() * (this.maxHintIndex + 1) * 2.0f;
                                        }
                                        else {
                                            this.nodePriorities[n10] = random2.nextFloat() + (n11 + 1) * 2;
                                        }
                                    }
                                }
                                else {
                                    // Keys fall between offset and offset + scale, inside the
                                    // node's restriction range.
                                    for (int n12 = 0; n12 < this.nodePriorities.length; ++n12) {
                                        this.nodePriorities[n12] = random2.nextFloat() * this.scales[n12] + this.offsets[n12];
                                    }
                                }
                                this.sortLayer(this.layers[n8], this.nodePosition, this.priorityComparator);
                            }
                            else {
                                int n13 = 0;
                                float n14;
                                if (this.movableNodesByLayer[n8] != null && this.movableNodesByLayer[n8].length > 0) {
                                    // Fixed nodes get evenly spaced keys in their current order
                                    // and movable nodes random keys in [0, 1). Example: 5 nodes
                                    // with 2 movable give a step of 1 / 4, so the fixed keys are
                                    // 0.25, 0.5 and 0.75 and the movable nodes can land anywhere
                                    // among them.
                                    n14 = 1.0f / (1 + this.layers[n8].size() - this.movableNodesByLayer[n8].length);
                                    for (ListCell cell2 = this.layers[n8].firstCell(); cell2 != null; cell2 = cell2.succ()) {
                                        final int n15 = ((Node2) cell2.getInfo()).index();
                                        if (n15 < this.movableNodeCount) {
                                            this.nodePriorities[n15] = random2.nextFloat();
                                        }
                                        else {
                                            this.nodePriorities[n15] = n14 * ++n13;
                                        }
                                    }
                                    this.sortLayer(this.layers[n8], this.nodePosition, this.priorityComparator);
                                    // After the random sort, hints or the restriction re-sort the
                                    // layer; sortLayer is stable, so the random order survives
                                    // among nodes they rank equal.
                                    if (this.hintIndices != null) {
                                        this.sortLayer(this.layers[n8], this.nodePosition, this.hintComparator);
                                    }
                                    else if (this.crossingRestriction != null) {
                                        // The restriction comparator is recreated from the
                                        // just-updated positions before sorting.
                                        this.restrictionComparator = this.crossingRestriction.createComparator(graphModel, this.layers, this.nodePosition);
                                        this.sortLayer(this.layers[n8], this.nodePosition, this.restrictionComparator);
                                    }
                                }
                            }
                        }
                    }
                    // Each restart's order goes to the controller and is refined by
                    // sweepUntilStable; it replaces the best only with strictly fewer crossings.
                    this.sweepController.update(this.layers, this.nodePosition, true);
                    final int sweepUntilStable = this.sweepUntilStable(random2);
                    if (sweepUntilStable < n6) {
                        this.copyPositions(this.nodePosition, array3);
                        n6 = sweepUntilStable;
                    }
                }
                // Later rounds may leave a worse order, so the layers are reset to the best
                // positions found.
                this.restoreOrder(array3);
            }
            // One more transposition pass over all layers when enabled and the controller does not
            // handle ordering.
            if (this.transpositionEnabled && !this.sweepController.isHandled()) {
                this.transposeAll(this.nodePosition);
            }
        }
        finally {
            // Runs even if a sweep throws: layers get their final hint or restriction order, the
            // restriction is disposed, helper nodes leave the model and the per-run fields are
            // dropped.
            if (this.hintComparator != null) {
                for (int n17 = 0; n17 < this.layers.length; ++n17) {
                    this.sortLayer(this.layers[n17], this.nodePosition, this.hintComparator);
                }
            }
            else if (this.crossingRestriction != null) {
                this.restrictionComparator = this.crossingRestriction.createComparator(graphModel, this.layers, this.nodePosition);
                for (int n18 = 0; n18 < this.layers.length; ++n18) {
                    this.sortLayer(this.layers[n18], this.nodePosition, this.restrictionComparator);
                }
                this.crossingRestriction.dispose(graphModel, analysis, false);
            }
            // Removing the helpers restores the model's node set before the layer lists are handed
            // back.
            for (int n19 = 0; n19 < list.size(); ++n19) {
                graphModel.removeNode(list.get(n19));
            }
            this.currentModel = null;
            this.nodePosition = null;
            this.leftMoved = null;
            this.rightMoved = null;
            this.leftPending = null;
            this.rightPending = null;
            this.nodePriorities = null;
            this.nodeCells = null;
            this.medianBuffer = null;
            this.nodeBuffer = null;
            this.sourcePortSides = null;
            this.targetPortSides = null;
            this.priorityComparator = null;
            this.sourcePortOrder = null;
            this.targetPortOrder = null;
            this.leftEdgeComparator = null;
            this.rightEdgeComparator = null;
            this.leftPortComparator = null;
            this.rightPortComparator = null;
            this.activeLeftComparator = null;
            this.activeRightComparator = null;
            this.hintComparator = null;
            this.hintIndices = null;
        }
        // The lists are written back into the block graph, after which the controller finishes
        // with it.
        if (this.layers != null) {
            for (int n20 = 0; n20 < blockGraph.layerCount(); ++n20) {
                blockGraph.getLayer(n20).setNodes(this.layers[n20]);
            }
            this.sweepController.finish(blockGraph);
        }
        this.layers = null;
    }

    /**
     * Collects each node's ordered-item index as its hint group, -1 when it has none. Hints are
     * used only when some node has one and the largest index is above 0; hints that are all 0, for
     * example, leave hint mode off and return false.
     */
    boolean createComparators(final Graph graph, final NodeList2[] array, final Analysis analysis) {
        final int[] hintIndices = new int[graph.nodeIdCount()];
        for (int i = 0; i < hintIndices.length; ++i) {
            hintIndices[i] = -1;
        }
        int count = 0;
        int max2 = -1;
        for (int j = 0; j < array.length; ++j) {
            for (ListCell v = array[j].firstCell(); v != null; v = v.succ()) {
                final Node2 node2 = (Node2) v.getInfo();
                final OrderedItem l = analysis.getNodeData(node2).getOrderedItem();
                if (l != null) {
                    ++count;
                    final int index = l.getIndex();
                    hintIndices[node2.index()] = index;
                    max2 = Math.max(max2, index);
                }
            }
        }
        if (count > 0 && max2 > 0) {
            this.hintIndices = hintIndices;
            this.maxHintIndex = max2;
            return true;
        }
        this.hintIndices = null;
        this.maxHintIndex = -1;
        return false;
    }

    /**
     * Rebuilds an order by an undirected depth-first search over the graph starting from the first
     * layer's first node, moving each node that passes isMovable to the end of its layer list when
     * the search finishes it. With random2, edges are first ordered by random node keys and
     * positions are zeroed. Afterwards layers are sorted by hints or the restriction, or simply
     * renumbered.
     */
    void sweepAll(final Graph graph, final NodeList2[] array, final int[] array2, final Random2 random2) {
        Node2 node2 = null;
        final ListCell[] cells = new ListCell[graph.nodeIdCount()];
        final int[] nodeLayers = new int[graph.nodeIdCount()];
        for (int i = 0; i < array.length; ++i) {
            final NodeList2 list = array[i];
            if (node2 == null) {
                node2 = (Node2) list.first();
            }
            for (ListCell v = list.firstCell(); v != null; v = v.succ()) {
                final Node2 node3 = (Node2) v.getInfo();
                cells[node3.index()] = v;
                // Layers are stored plus one so that 0, the array default, marks nodes in no
                // layer, such as helpers.
                nodeLayers[node3.index()] = i + 1;
            }
        }
        if (random2 != null) {
            this.randomizeEdgeOrder(graph, random2);
            Arrays.fill(array2, 0);
        }
        // Port-side orders for in-edges (target sides) and out-edges (source sides) are applied
        // after any random order.
        graph.setEdgeOrder(new GraphBuilder.ByteOrderComparator(this.targetPortSides), new GraphBuilder.ByteOrderComparator(this.sourcePortSides));
        // moves each movable node to the end of its layer when the search finishes it
        final DfsVisitor visitor = new DfsVisitor() {
            public void onFinish(final Node2 visited, final int n) {
                final ListCell listCell = cells[visited.index()];
                final int n2 = nodeLayers[visited.index()] - 1;
                // n2 is -1 for nodes outside every layer, which stay where they are.
                if (n2 >= 0) {
                    final NodeList2 list = array[n2];
                    if (SubgraphLayerSequencer.this.isMovable(visited)) {
                        list.unlinkCell(listCell);
                        list.addLastCell(listCell);
                    }
                }
            }
        };
        visitor.setDirectedMode(false);
        visitor.setVisitAll(true);
        visitor.start(graph, node2);
        // Each branch also rewrites positions: sortLayer writes them after sorting, and
        // assignIndices renumbers them to the new list order.
        if (this.hintComparator != null) {
            for (int j = 0; j < array.length; ++j) {
                this.sortLayer(array[j], array2, this.hintComparator);
            }
        }
        else if (this.crossingRestriction != null) {
            // Recreated so the comparator sees the positions the search produced.
            this.restrictionComparator = this.crossingRestriction.createComparator(graph, array, array2);
            for (int k = 0; k < array.length; ++k) {
                this.sortLayer(array[k], array2, this.restrictionComparator);
            }
        }
        else {
            for (int l = 0; l < array.length; ++l) {
                this.assignIndices(array[l], array2);
            }
        }
    }

    /**
     * Alternates sweep directions, starting with a random one, and keeps the best crossing count
     * seen together with its positions. It stops at zero crossings, after two sweeps worse than
     * the best, or after six equal to it. Example: counts 10, 8, 8, 9, 9 set the best to 8, then
     * one equal and two worse sweeps end the loop; since the last sweep was worse than 8, the
     * saved order is restored. Returns the best count.
     */
    private int sweepUntilStable(final Random2 random2) {
        TraversalState.reset();
        boolean b = false;
        int n = Integer.MAX_VALUE;
        int n2 = Integer.MAX_VALUE;
        final int[] array = new int[this.nodePosition.length];
        boolean boolean1 = random2.nextBoolean();
        int n3 = 0;
        int n4 = 0;
        while (n3 < 2 && n4 < 6 && n2 > 0) {
            final int sweep = this.sweep(boolean1);
            if (sweep < n2) {
                n2 = sweep;
                b = true;
                this.copyPositions(this.nodePosition, array);
            }
            else if (sweep > n2) {
                ++n3;
            }
            else {
                ++n4;
            }
            boolean1 = !boolean1;
            n = sweep;
        }
        // Restores only when the last sweep was worse than the best; if it matched, the current
        // order already has the best count.
        if (b && n > n2) {
            this.restoreOrder(array);
        }
        return n2;
    }

    /**
     * Sorts each node's in-edges with comparator and out-edges with comparator2; a null comparator
     * leaves that side as it is.
     */
    private void setNodeComparators(final NodeList2 list, final Comparator comparator, final Comparator comparator2) {
        if (comparator != null || comparator2 != null) {
            for (ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
                final Node2 node2 = (Node2) cell.getInfo();
                if (comparator != null) {
                    node2.sortInEdges(comparator);
                }
                if (comparator2 != null) {
                    node2.sortOutEdges(comparator2);
                }
            }
        }
    }

    /**
     * Sets the edge order of the whole graph unless both comparators are null.
     */
    private void applyGraphComparators(final Graph graph, final Comparator comparator, final Comparator comparator2) {
        if (comparator != null || comparator2 != null) {
            graph.setEdgeOrder(comparator, comparator2);
        }
    }

    /**
     * One sweep in direction b, true for forward (each layer against the one before it), then an
     * optional transposition pass, returning the new crossing count. With a cost function the loop
     * is limited to the movable layer range and uses sweepLayer; layer 0 is never swept forward
     * because it has no layer before it.
     */
    private int sweep(final boolean b) {
        if (this.movableNodeCount > 0) {
            if (b) {
                // The controller gets the index of the layer just before the first swept one.
                this.sweepController.setLayer(Math.max(1, this.firstMovableLayer) - 1);
                for (int i = Math.max(1, this.firstMovableLayer); i <= this.lastMovableLayer; ++i) {
                    if (this.movableNodesByLayer[i] != null) {
                        this.sweepLayer(true, false, i, this.layers[i], this.layers[i - 1], null, this.nodePriorities, this.nodePosition);
                    }
                }
            }
            else {
                // Backward sweeps start one below the last movable layer, clamped to the layer
                // count, so each swept layer j has j + 1 as its neighbour.
                this.sweepController.setLayer(Math.min(this.layers.length - 1, this.lastMovableLayer));
                for (int j = Math.min(this.layers.length - 1, this.lastMovableLayer) - 1; j >= this.firstMovableLayer; --j) {
                    if (this.movableNodesByLayer[j] != null) {
                        this.sweepLayer(false, true, j, this.layers[j], null, this.layers[j + 1], this.nodePriorities, this.nodePosition);
                    }
                }
            }
        }
        else if (b) {
            this.sweepController.setLayer(0);
            for (int k = 1; k < this.layers.length; ++k) {
                this.sweepLayerForward(this.layers, k, this.nodePosition);
            }
        }
        else {
            this.sweepController.setLayer(this.layers.length - 1);
            for (int l = this.layers.length - 2; l >= 0; --l) {
                this.sweepLayerBackward(this.layers, l, this.nodePosition);
            }
        }
        if (this.transpositionEnabled && !this.sweepController.isHandled()) {
            this.transposeAll(this.nodePosition);
        }
        return this.countTotalCrossings();
    }

    /**
     * Reorders the movable nodes of layer n against the previous layer (b, list2) and/or the next
     * one (b2, list3) while its fixed nodes keep their order. Every node first gets key 2k and
     * position 2k + 1 for list index k, so fixed nodes hold even keys and a movable node can be
     * put into any gap by a key between two of them. Each movable node then gets a target from its
     * neighbours' positions, picks the gap with the fewest crossings against the fixed nodes, and
     * the layer is sorted by the resulting keys.
     */
    private void sweepLayer(final boolean b, final boolean b2, final int n, final NodeList2 list, final NodeList2 list2, final NodeList2 list3, final float[] array, final int[] array2) {
        final int size = list.size();
        final int n2 = size * 2;
        int n3 = 0;
        float n4 = 1.0f;
        for (ListCell cell = list.firstCell(); cell != null; cell = cell.succ(), n3 += 2) {
            final Node2 node2 = (Node2) cell.getInfo();
            array2[node2.index()] = n3 + 1;
            array[node2.index()] = n3;
            if (n4 < array[node2.index()]) {
                n4 = array[node2.index()];
            }
        }
        // Edge lists must be in port order before any inversion count below.
        if (b2) {
            this.setNodeComparators(list, null, this.leftPortComparator);
        }
        if (b) {
            this.setNodeComparators(list, this.rightPortComparator, null);
        }
        final Node2[] array3 = this.movableNodesByLayer[n];
        final Node2[] array4 = this.fixedNodesByLayer[n];
        // Neighbour layer sizes used to scale the summed positions; 0 for a side that is not
        // swept.
        final int n5 = b ? list2.size() : 0;
        final int n6 = b2 ? list3.size() : 0;
        for (int i = 0; i < array3.length; ++i) {
            final Node2 node3 = array3[i];
            final int o = node3.index();
            int n7 = 0;
            float n8 = 0.0f;
            if (b) {
                for (Edge edge = node3.firstInEdge(); edge != null; edge = edge.nextInEdge(), ++n7) {
                    n8 += this.edgePosition(true, edge, size, n2, this.nodePosition);
                }
                n8 /= n5;
            }
            if (b2) {
                float edgePosition = 0.0f;
                for (Edge edge2 = node3.firstOutEdge(); edge2 != null; edge2 = edge2.nextOutEdge(), ++n7) {
                    edgePosition += this.edgePosition(false, edge2, size, n2, this.nodePosition);
                }
                n8 += edgePosition / n6;
            }
            // n9 is the neighbour-based target on the doubled scale, nudged by the current
            // position; a node without edges keeps its current position. Example with no port
            // sides set: one in-edge from position 3 of an upper layer of 4, in a layer of 5,
            // gives 3 / 4 * 10 / 1 = 7.5 plus position / 200.
            final float n9 = (n7 == 0) ? this.nodePosition[o] : (n8 * n2 / n7 + this.nodePosition[o] / 200.0f);
            int n10 = 0;
            int n11 = 0;
            int n12 = -1;
            if (array4 != null && array4.length > 0) {
                // try each gap between the fixed nodes and keep the one with the fewest crossings
                for (int j = 0; j < array4.length; ++j) {
                    final Node2 node4 = array4[j];
                    // A hint or restriction can force the node after this fixed node, which moves
                    // the chosen slot past it and resets the best cost to the running one, or
                    // before it, which ends the search.
                    if (this.hintIndices != null) {
                        if (this.hintIndices[o] >= 0 && this.hintIndices[node4.index()] >= 0) {
                            if (this.hintIndices[o] > this.hintIndices[node4.index()]) {
                                n10 = n11;
                                n12 = this.nodePosition[node4.index()] + 1;
                                continue;
                            }
                            if (this.hintIndices[o] < this.hintIndices[node4.index()]) {
                                break;
                            }
                        }
                    }
                    else if (this.crossingRestriction != null) {
                        if (this.crossingRestriction.mustPrecede(node3.getGraph(), node4, node3)) {
                            n10 = n11;
                            n12 = this.nodePosition[node4.index()] + 1;
                            continue;
                        }
                        if (this.crossingRestriction.mustPrecede(node3.getGraph(), node3, node4)) {
                            break;
                        }
                    }
                    // n13 is the fixed node's own key, its position 2k + 1 minus 1, so a final key
                    // of n13 plus a fraction puts the movable node just after it. Example: a fixed
                    // node at list index 2 has position 5, giving n13 = 4.
                    final int n13 = this.nodePosition[node4.index()] - 1;
                    int n14 = 0;
                    // The node is placed just before the fixed node (position n13) and then just
                    // after it (n13 + 2), refreshing edge order each time; n14 becomes crossings
                    // after minus crossings before, on in-edges here and on out-edges below.
                    if (b) {
                        array2[o] = n13;
                        this.updateCellOrder(node3, this.rightPortComparator, null, true);
                        n14 -= this.countEdgeInversions(node3, node4, this.nodePosition);
                        final int[] array5 = array2;
                        final int n15 = o;
                        array5[n15] += 2;
                        this.updateCellOrder(node3, this.rightPortComparator, null, true);
                        n14 += this.countEdgeInversions(node4, node3, this.nodePosition);
                    }
                    if (b2) {
                        array2[o] = n13;
                        this.updateCellOrder(node3, null, this.leftPortComparator, true);
                        n14 -= this.countPortInversions(node3, node4, this.nodePosition);
                        final int[] array6 = array2;
                        final int n16 = o;
                        array6[n16] += 2;
                        this.updateCellOrder(node3, null, this.leftPortComparator, true);
                        n14 += this.countPortInversions(node4, node3, this.nodePosition);
                    }
                    // n11 is the running cost of sitting after the fixed nodes seen so far,
                    // relative to sitting before all of them (n12 = -1, cost 0); a strictly lower
                    // sum takes this gap.
                    n11 += n14;
                    if (n11 < n10) {
                        n10 = n11;
                        n12 = n13;
                    }
                    else {
                        // On equal cost, the gap nearer the target n9 wins.
                        if (n11 != n10 || Math.abs(n13 - n9) >= Math.abs(n12 - n9)) {
                            continue;
                        }
                        n12 = n13;
                    }
                }
                // The key is the chosen slot plus n9 / n2, which orders several movable nodes that
                // share a gap by their targets.
                array[o] = n12 + n9 / n2;
            }
            else {
                // Without fixed nodes in the layer, the target itself is the key.
                array[o] = n9;
            }
            if (n4 < array[o]) {
                n4 = array[o];
            }
        }
        // Hint groups are separated by adding multiples of three times the layer size to hinted
        // keys; unhinted keys are rescaled across the range of all groups.
        if (this.hintIndices != null) {
            final float n17 = list.size() * 3;
            for (ListCell cell2 = list.firstCell(); cell2 != null; cell2 = cell2.succ()) {
                final int n18 = ((Node2) cell2.getInfo()).index();
                final int n19 = this.hintIndices[n18];
                if (n19 >= 0) {
                    final float[] array7 = array;
                    final int n20 = n18;
                    array7[n20] += (n19 + 1) * n17;
                }
                else {
                    array[n18] = array[n18] / (n2 + 1) * (this.maxHintIndex + 1) * n17;
                }
            }
        }
        else if (this.crossingRestriction != null) {
            // Keys are normalised by the largest key n4 and mapped into each node's restriction
            // range; key 2 with n4 = 8, scale 10 and offset 100 becomes 102.5.
            for (ListCell cell3 = list.firstCell(); cell3 != null; cell3 = cell3.succ()) {
                final int n21 = ((Node2) cell3.getInfo()).index();
                array[n21] = array[n21] / n4 * this.scales[n21] + this.offsets[n21];
            }
        }
        // The layer is sorted by the new keys, or handed to the controller when it handles
        // ordering.
        if (this.sweepController.isHandled()) {
            this.sweepController.apply(list, n, this.nodePriorities, this.nodePosition);
        }
        else {
            this.sortLayer(list, this.nodePosition, this.priorityComparator);
        }
        // Transposition counts only the side or sides that were swept against.
        if (this.transpositionEnabled && !this.sweepController.isHandled()) {
            if (b) {
                this.transposeLayer(n, list, true, false, array2);
            }
            if (b2) {
                this.transposeLayer(n, list, false, true, array2);
            }
        }
    }

    /**
     * Forward sweep step without a cost function: ranks each node of layer n by the average or
     * median position of its in-edges' sources in layer n - 1, sorts the layer, and optionally
     * transposes it against that layer.
     */
    void sweepLayerForward(final NodeList2[] array, final int n, final int[] array2) {
        final NodeList2 list = array[n - 1];
        final NodeList2 list2 = array[n];
        final int size = list.size();
        final int size2 = list2.size();
        float n3 = 1.0f;
        for (ListCell cell = list2.firstCell(); cell != null; cell = cell.succ()) {
            final Node2 node2 = (Node2) cell.getInfo();
            final int o = node2.index();
            switch (this.weightHeuristic) {
                case 0: {
                    this.nodePriorities[o] = this.averagePriority(node2, size2, false, size, array2);
                    break;
                }
                case 1: {
                    this.nodePriorities[o] = this.medianPriority(node2, size2, false, size, array2);
                    break;
                }
            }
            final float[] nodePriorities = this.nodePriorities;
            final int n4 = o;
            // Adds the node's current position divided by 200 times the upper layer size, a bias
            // toward its previous order; position 3 under an upper layer of 3 adds 0.005.
            nodePriorities[n4] += (float) array2[o] / (size * 200);
            // Unhinted keys are stretched by 2 * (maxHintIndex + 1) and hinted keys shifted by
            // (group + 1) * 2 * (size + 1); with an upper layer of 4 nodes, group 0 adds 10 and
            // group 1 adds 20.
            if (this.hintIndices != null) {
                final int n5 = this.hintIndices[o];
                if (n5 < 0) {
                    this.nodePriorities[o] = 2.0f * this.nodePriorities[o] * (this.maxHintIndex + 1);
                }
                else {
                    final float[] array3 = this.nodePriorities;
                    final int n6 = o;
                    array3[n6] += (n5 + 1) * ((size + 1) * 2);
                }
            }
            if (n3 < this.nodePriorities[o]) {
                n3 = this.nodePriorities[o];
            }
        }
        // n3 is the largest key, at least 1, used to normalise keys into each node's restriction
        // range.
        if (this.crossingRestriction != null) {
            for (ListCell cell2 = list2.firstCell(); cell2 != null; cell2 = cell2.succ()) {
                final int n7 = ((Node2) cell2.getInfo()).index();
                this.nodePriorities[n7] = this.nodePriorities[n7] / n3 * this.scales[n7] + this.offsets[n7];
            }
        }
        if (this.sweepController.isHandled()) {
            this.sweepController.apply(list2, n, this.nodePriorities, array2);
        }
        else {
            this.sortLayer(list2, array2, this.priorityComparator);
        }
        // After in-edge transposition, the upper layer's out-edges are resorted with
        // rightEdgeComparator.
        if (this.transpositionEnabled && !this.sweepController.isHandled()) {
            this.setNodeComparators(list2, this.rightPortComparator, null);
            this.transposeLayer(n, list2, true, false, array2);
            this.setNodeComparators(list, null, this.rightEdgeComparator);
        }
    }

    /**
     * Backward counterpart of sweepLayerForward: ranks layer n by the positions of its out-edges'
     * targets in layer n + 1, transposes only on the out-edge side, then resorts the lower layer's
     * in-edges with leftEdgeComparator.
     */
    void sweepLayerBackward(final NodeList2[] array, final int n, final int[] array2) {
        final NodeList2 list = array[n + 1];
        final NodeList2 list2 = array[n];
        final int size = list.size();
        final int size2 = list2.size();
        float n3 = 1.0f;
        for (ListCell cell = list2.firstCell(); cell != null; cell = cell.succ()) {
            final Node2 node2 = (Node2) cell.getInfo();
            final int o = node2.index();
            switch (this.weightHeuristic) {
                case 0: {
                    this.nodePriorities[o] = this.averagePriority(node2, size2, true, size, array2);
                    break;
                }
                case 1: {
                    this.nodePriorities[o] = this.medianPriority(node2, size2, true, size, array2);
                    break;
                }
            }
            final float[] nodePriorities = this.nodePriorities;
            final int n4 = o;
            nodePriorities[n4] += (float) array2[o] / (size * 200);
            if (this.hintIndices != null) {
                final int n5 = this.hintIndices[o];
                if (n5 < 0) {
                    this.nodePriorities[o] = 2.0f * this.nodePriorities[o] * (this.maxHintIndex + 1);
                }
                else {
                    final float[] array3 = this.nodePriorities;
                    final int n6 = o;
                    array3[n6] += (n5 + 1) * ((size + 1) * 2);
                }
            }
            if (n3 < this.nodePriorities[o]) {
                n3 = this.nodePriorities[o];
            }
        }
        if (this.crossingRestriction != null) {
            for (ListCell cell2 = list2.firstCell(); cell2 != null; cell2 = cell2.succ()) {
                final int n7 = ((Node2) cell2.getInfo()).index();
                this.nodePriorities[n7] = this.nodePriorities[n7] / n3 * this.scales[n7] + this.offsets[n7];
            }
        }
        if (this.sweepController.isHandled()) {
            this.sweepController.apply(list2, n, this.nodePriorities, array2);
        }
        else {
            this.sortLayer(list2, array2, this.priorityComparator);
        }
        if (this.transpositionEnabled && !this.sweepController.isHandled()) {
            this.setNodeComparators(list2, null, this.rightEdgeComparator);
            this.transposeLayer(n, list2, false, true, array2);
            this.setNodeComparators(list, this.leftEdgeComparator, null);
        }
    }

    /**
     * Position of the far end of one edge, seen on the neighbour layer's scale; b true reads an
     * in-edge, false an out-edge. A regular far end gives its position, plus or minus 0.3 by port
     * side and 0.01 per port rank. A helper far end is the partner in the node's own layer,
     * rescaled from this layer's size n to n2 with the side signs reversed: partner 3 in a layer
     * of 5 against a neighbour layer of 9 gives 8 * 3 / 4 = 6.0 before port adjustments.
     */
    private float edgePosition(final boolean b, final Edge edge, final int n, final int n2, final int[] array) {
        float n3;
        if (b) {
            final int o = edge.source().index();
            if (this.nodeLayer[o] < 0) {
                final Edge edge2 = (edge.nextOutEdge() == null) ? edge.getPrevRight() : edge.nextOutEdge();
                n3 = (n2 - 1) * array[edge2.target().index()] / (float) (n - 1);
                if (this.targetPortSides != null) {
                    final int index = edge2.getIndex();
                    final byte b2 = this.targetPortSides[index];
                    switch (b2) {
                        case -1: {
                            n3 += 0.3f;
                            break;
                        }
                        case 1: {
                            n3 -= 0.3f;
                            break;
                        }
                    }
                    n3 -= this.targetPortOrder[index] * 0.01f;
                }
            }
            else {
                n3 = (float)array[o];
                if (this.sourcePortSides != null) {
                    final int index2 = edge.getIndex();
                    final byte b3 = this.sourcePortSides[index2];
                    switch (b3) {
                        case -1: {
                            n3 -= 0.3f;
                            break;
                        }
                        case 1: {
                            n3 += 0.3f;
                            break;
                        }
                    }
                    n3 += this.sourcePortOrder[index2] * 0.01f;
                }
            }
        }
        else {
            final int o2 = edge.target().index();
            if (this.nodeLayer[o2] < 0) {
                final Edge edge3 = (edge.nextInEdge() == null) ? edge.getPrevLeft() : edge.nextInEdge();
                n3 = (n2 - 1) * array[edge3.source().index()] / (float) (n - 1);
                if (this.sourcePortSides != null) {
                    final int index3 = edge3.getIndex();
                    final byte b4 = this.sourcePortSides[index3];
                    switch (b4) {
                        case -1: {
                            n3 += 0.3f;
                            break;
                        }
                        case 1: {
                            n3 -= 0.3f;
                            break;
                        }
                    }
                    n3 -= this.sourcePortOrder[index3] * 0.01f;
                }
            }
            else {
                n3 = (float)array[o2];
                if (this.targetPortSides != null) {
                    final int index4 = edge.getIndex();
                    final byte b5 = this.targetPortSides[index4];
                    switch (b5) {
                        case -1: {
                            n3 -= 0.3f;
                            break;
                        }
                        case 1: {
                            n3 += 0.3f;
                            break;
                        }
                    }
                    n3 += this.targetPortOrder[index4] * 0.01f;
                }
            }
        }
        return n3;
    }

    /**
     * Weighted median of the edge positions of the node's out-edges (b true) or in-edges. A node
     * without such edges at position 0 gets -1 to stay first, one at or past n - 1 gets n2 to stay
     * last, others are rescaled. Even counts above two lean toward the tighter half: for 1, 2, 6,
     * 10 the left spread is 1 and the right 4, giving (2 * 4 + 6 * 1) / 5 = 2.8.
     */
    private float medianPriority(final Node2 node2, final int n, final boolean b, final int n2, final int[] array) {
        int n3 = 0;
        if (b) {
            Edge edge = node2.firstOutEdge();
            while (edge != null) {
                this.medianBuffer[n3] = this.edgePosition(false, edge, n, n2, array);
                edge = edge.nextOutEdge();
                ++n3;
            }
        }
        else {
            Edge edge2 = node2.firstInEdge();
            while (edge2 != null) {
                this.medianBuffer[n3] = this.edgePosition(true, edge2, n, n2, array);
                edge2 = edge2.nextInEdge();
                ++n3;
            }
        }
        if (n3 == 0) {
            final int n4 = array[node2.index()];
            if (n4 == 0) {
                return -1.0f;
            }
            if (n4 >= n - 1) {
                return (float)n2;
            }
            return (float) ((n2 - 1) * array[node2.index()]) / (n - 1);
        }
        else {
            Arrays.sort(this.medianBuffer, 0, n3);
            final int n5 = n3 >> 1;
            if (n3 % 2 == 1) {
                return this.medianBuffer[n5];
            }
            if (n3 == 2) {
                return (this.medianBuffer[0] + this.medianBuffer[1]) * 0.5f;
            }
            final float n6 = this.medianBuffer[n5 - 1] - this.medianBuffer[0];
            final float n7 = this.medianBuffer[n3 - 1] - this.medianBuffer[n5];
            if (n6 == 0.0f && n7 == 0.0f) {
                return (this.medianBuffer[n5 - 1] + this.medianBuffer[n5]) * 0.5f;
            }
            return (this.medianBuffer[n5 - 1] * n7 + this.medianBuffer[n5] * n6) / (n6 + n7);
        }
    }

    /**
     * Mean of the same edge positions, with the same handling of a node that has no edges on that
     * side.
     */
    private float averagePriority(final Node2 node2, final int n, final boolean b, final int n2, final int[] array) {
        float n3 = 0.0f;
        final int n4 = b ? node2.outDegree() : node2.inDegree();
        if (n4 == 0) {
            final int n5 = array[node2.index()];
            if (n5 == 0) {
                return -1.0f;
            }
            if (n5 >= n - 1) {
                return (float)n2;
            }
            return (float) ((n2 - 1) * array[node2.index()]) / (n - 1);
        }
        else {
            if (b) {
                for (Edge edge = node2.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
                    n3 += this.edgePosition(false, edge, n, n2, array);
                }
            }
            else {
                for (Edge edge2 = node2.firstInEdge(); edge2 != null; edge2 = edge2.nextInEdge()) {
                    n3 += this.edgePosition(true, edge2, n, n2, array);
                }
            }
            return n3 / n4;
        }
    }

    /**
     * Numbers the list 0, 1, 2 and so on in its current order.
     */
    private final void assignIndices(final NodeList2 list, final int[] array) {
        int n = 0;
        for (ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
            array[((Node2) cell.getInfo()).index()] = n++;
        }
    }

    private final void copyPositions(final int[] array, final int[] array2) {
        System.arraycopy(array, 0, array2, 0, array.length);
    }

    /**
     * Copies saved positions into nodePosition and rearranges every layer list to match them.
     */
    private final void restoreOrder(final int[] array) {
        this.copyPositions(array, this.nodePosition);
        for (int i = 0; i < this.layers.length; ++i) {
            this.applyOrder(this.layers[i], this.nodePosition);
        }
    }

    /**
     * Puts each node at the buffer slot given by its position, then writes the buffer back into
     * the cells; positions within one layer must be exactly 0 to size - 1, or nodes overwrite each
     * other.
     */
    private final void applyOrder(final NodeList2 list, final int[] array) {
        ListCell cell = list.firstCell();
        while (cell != null) {
            final Node2 node2 = (Node2) cell.getInfo();
            this.nodeBuffer[array[node2.index()]] = node2;
            cell = cell.succ();
        }
        int n = 0;
        cell = list.firstCell();
        while (cell != null) {
            cell.setInfo(this.nodeBuffer[n]);
            cell = cell.succ();
            ++n;
        }
    }

    /**
     * Sorts a layer by comparator and writes back positions 0 to size - 1. Arrays.sort on objects
     * is stable, so nodes the comparator ranks equal keep their current relative order.
     */
    private final void sortLayer(final NodeList2 list, final int[] array, final Comparator comparator) {
        int n = 0;
        for (ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
            this.nodeBuffer[n] = (Node2) cell.getInfo();
            ++n;
        }
        Arrays.sort(this.nodeBuffer, 0, list.size(), comparator);
        n = 0;
        for (ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
            final Node2 node2 = this.nodeBuffer[n];
            cell.setInfo(node2);
            array[node2.index()] = n;
            ++n;
        }
    }

    /**
     * Compares node keys by the sign of their difference; equal keys, or a NaN difference, give 0.
     */
    static final class PriorityComparator implements Comparator
    {
        final float[] priorities;

        PriorityComparator(final float[] priorities) {
            this.priorities = priorities;
        }

        @Override
        public int compare(final Object o, final Object o2) {
            final float n = this.priorities[((Node2) o).index()] - this.priorities[((Node2) o2).index()];
            return (n > 0.0f) ? 1 : ((n < 0.0f) ? -1 : 0);
        }
    }

    /**
     * Orders two edges by portKinds, then by edgeOrders where a positive rank comes before none
     * and two ranks compare ascending, then by source node order, then sideKinds, then portOrders
     * with the same rank rule. Example: edgeOrders 3 against 0 gives -1, so the ranked edge comes
     * first.
     */
    static class LeftEdgeComparator implements Comparator
    {
        final byte[] sideKinds;
        final byte[] portKinds;
        final int[] portOrders;
        final int[] edgeOrders;
        final int[] nodeOrders;

        LeftEdgeComparator(final int[] nodeOrders, final byte[] sideKinds, final int[] portOrders, final byte[] portKinds, final int[] edgeOrders) {
            this.nodeOrders = nodeOrders;
            this.sideKinds = sideKinds;
            this.portKinds = portKinds;
            this.portOrders = portOrders;
            this.edgeOrders = edgeOrders;
        }

        @Override
        public int compare(final Object o, final Object o2) {
            final Edge edge = (Edge) o;
            final Edge edge2 = (Edge) o2;
            final int index = edge.getIndex();
            final int index2 = edge2.getIndex();
            final int n = this.portKinds[index] - this.portKinds[index2];
            if (n != 0) {
                return n;
            }
            final int n2 = this.edgeOrders[index];
            final int n3 = this.edgeOrders[index2];
            if (n2 > 0) {
                if (n3 > 0) {
                    return n2 - n3;
                }
                return -1;
            }
            else {
                if (n3 > 0) {
                    return 1;
                }
                final int n4 = this.nodeOrders[edge.source().index()] - this.nodeOrders[edge2.source().index()];
                if (n4 != 0) {
                    return n4;
                }
                final int n5 = this.sideKinds[index] - this.sideKinds[index2];
                if (n5 != 0) {
                    return n5;
                }
                final int n6 = this.portOrders[index];
                final int n7 = this.portOrders[index2];
                if (n6 > 0) {
                    if (n7 > 0) {
                        return n6 - n7;
                    }
                    return -1;
                }
                else {
                    if (n7 > 0) {
                        return 1;
                    }
                    return 0;
                }
            }
        }
    }

    /**
     * Mirror of LeftEdgeComparator with the keys in the other order: sideKinds, portOrders, target
     * node order, portKinds, then edgeOrders, with positive ranks again ahead of unranked edges.
     */
    static final class RightEdgeComparator implements Comparator
    {
        final byte[] sideKinds;
        final byte[] portKinds;
        final int[] portOrders;
        final int[] edgeOrders;
        final int[] nodeOrders;

        RightEdgeComparator(final int[] nodeOrders, final byte[] sideKinds, final int[] portOrders, final byte[] portKinds, final int[] edgeOrders) {
            this.nodeOrders = nodeOrders;
            this.sideKinds = sideKinds;
            this.portKinds = portKinds;
            this.portOrders = portOrders;
            this.edgeOrders = edgeOrders;
        }

        @Override
        public int compare(final Object o, final Object o2) {
            final Edge edge = (Edge) o;
            final Edge edge2 = (Edge) o2;
            final int index = edge.getIndex();
            final int index2 = edge2.getIndex();
            final int n = this.sideKinds[index] - this.sideKinds[index2];
            if (n != 0) {
                return n;
            }
            final int n2 = this.portOrders[index];
            final int n3 = this.portOrders[index2];
            if (n2 > 0) {
                if (n3 > 0) {
                    return n2 - n3;
                }
                return -1;
            }
            else {
                if (n3 > 0) {
                    return 1;
                }
                final int n4 = this.nodeOrders[edge.target().index()] - this.nodeOrders[edge2.target().index()];
                if (n4 != 0) {
                    return n4;
                }
                final int n5 = this.portKinds[index] - this.portKinds[index2];
                if (n5 != 0) {
                    return n5;
                }
                final int n6 = this.edgeOrders[index];
                final int n7 = this.edgeOrders[index2];
                if (n6 > 0) {
                    if (n7 > 0) {
                        return n6 - n7;
                    }
                    return -1;
                }
                else {
                    if (n7 > 0) {
                        return 1;
                    }
                    return 0;
                }
            }
        }
    }
}
