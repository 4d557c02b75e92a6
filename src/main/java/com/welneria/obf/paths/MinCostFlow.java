/*
 * Computes a minimum-cost flow that meets node supplies under per-arc lower and upper bounds,
 * using capacity scaling with shortest augmenting paths. solve copies the inputs into arrays via
 * initialize, temporarily adds an extra node joined both ways to every node by high-cost arcs, and
 * flips negative-cost arcs. Then, for halving values of delta, it moves excess in steps of at
 * least delta along paths found by findAugmentingPath. Afterwards it restores the graph, writes
 * flows and potentials, and can verify the result with isNegativeCycleFree. The methods share the
 * distances, potentials, nodeCount and heap fields, so initialize must run first.
 */
package com.welneria.obf.paths;

import java.util.ArrayList;
import java.util.Arrays;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.InvalidGraphException;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.util.StopWatch;
import com.welneria.obf.graph.util.heap.BinaryHeap;
import com.welneria.obf.graph.util.heap.NodeHeap;

//#################################################################
//#### Class MinCostFlow
//#################################################################

/* package */class MinCostFlow {
    //###############################################################
    //### internal data structures
    //###############################################################

    private Graph                         network;

    /**
     * This group is indexed by edge id and sized by the graph's edge capacity; upperBounds holds
     * infinity where the caller gave Integer.MAX_VALUE.
     */
    private int[]                         lowerBounds;
    private int[]                         upperBounds;
    private int[]                         costs;
    /**
     * Indexed by node index; solve extends it with a zero entry for the extra node.
     */
    private int[]                         supplies;

    /**
     * Scratch space for findAugmentingPath and isNegativeCycleFree, where Integer.MAX_VALUE means
     * not reached.
     */
    private int[]                         distances;
    /**
     * Kept across all searches of one solve; an arc's reduced cost is its cost plus the source
     * potential minus the target potential.
     */
    private int[]                         potentials;
    /**
     * Flow beyond the lower bound; on a reversed negative-cost arc it counts units undone until
     * the end of solve converts it.
     */
    private int[]                         flows;

    private int                           arcCount;
    private int                           nodeCount;
    /**
     * One more than the sum of positive supplies; it replaces unbounded upper capacities.
     */
    private int                           infinity;

    private Statistics                    statistics    = new Statistics();

    /**
     * When set, solve searches the final residual graph for a negative cycle and throws if it
     * finds one.
     */
    private boolean                       checkResults  = false;

    private NodeHeap                      heap;
    /**
     * False once setHeap supplies a heap, so initialize keeps that heap instead of building a
     * BinaryHeap.
     */
    private boolean                       useHeap       = true;

    //---------------------------------------------------------------
    //### Initialization
    //---------------------------------------------------------------

    public MinCostFlow() {

    }

    /**
     * Counters of the last solve; the time stays 0 when that solve threw before finishing.
     */
    public String getStatistics() {
        return statistics.toString();
    }

    public void setCheckResults(boolean activate) {
        this.checkResults = activate;
    }

    public void setHeap(NodeHeap heap) {
        this.useHeap = false;
        this.heap = heap;
    }

    //###############################################################
    //### solve MinCostFlow
    //###############################################################

    public int solve(Graph g, CostFunction lCap,
                     CostFunction uCap, CostFunction cost,
                     CostFunction supply, EdgeMap resFlow,
                     NodeIntMap resPot) {
        // Returns the total cost, lower-bound flow included, after writing each edge's flow to
        // resFlow and, if resPot is given, potentials shifted so the smallest is 0. It throws when
        // supplies cannot be met or costs would overflow.
        int edgeIndex;
        Node2 node;
        Node2 excNode;
        Node2 tempNode;
        NodeIterator nit;
        EdgeCursor eit;
        int minCost;
        int unitsDone;
        Edge edge;
        int sourceIndex, targetIndex;
        // negative cost arcs that were reversed
        ArcList nArcs;
        // auxiliary arcs
        ArcList aArcs;
        // arc costs for arcs in the residual graph
        int[] bCost;
        // Cost given to every auxiliary arc.
        int bigCost;
        // normalized potential of a node
        int newPotential;
        // step of the algorithm (1,2,4,8,...)
        int delta;
        int excess;
        int resid;

        // reinitialize statistics
        statistics.reset();
        // initialize variables
        initialize(g, lCap, uCap, cost, supply);
        // Largest absolute cost and largest upper bound, after the infinity replacement, over all
        // arcs.
        int maxPCost = 0;
        int maxCap = 0;
        eit = network.edges();
        while (eit.hasNext()) {
            edgeIndex = eit.current().id();
            if (maxPCost < Math.abs(costs[edgeIndex]))
                maxPCost = Math.abs(costs[edgeIndex]);

            if (maxCap < upperBounds[edgeIndex])
                maxCap = upperBounds[edgeIndex];
            eit.next();
        }
        // Keeps bigCost = maxPCost * nodeCount within int: with 1000 nodes any cost above 2147483
        // is rejected. The graph needs at least one node for this division.
        if ((Integer.MAX_VALUE / nodeCount) < maxPCost)
            throw new RuntimeException(
                                       "MinCostFlow Error: maxPathCost overflow!");
        // A simple path over original arcs has fewer than nodeCount arcs, so its absolute cost is
        // at most bigCost.
        bigCost = maxPCost * nodeCount;
        aArcs = new ArcList();
        // create special node and connect
        // all other nodes with it
        Node2 auxNode = network.newNode();
        nit = network.nodes();
        while (nit.hasNext()) {
            tempNode = nit.current();
            if (tempNode != auxNode) {
                aArcs.add(network.newEdge(tempNode, auxNode));
                aArcs.add(network.newEdge(auxNode, tempNode));
            }
            nit.next();
        }
        // initialize potentials, flow,
        // and resCap
        arcCount = network.edgeCapacity();
        // nodeCount is taken again now that the extra node exists; its index must be below
        // nodeCount for these arrays to hold it.
        nodeCount = network.nodeCount();
        distances = new int[nodeCount];
        // Arrays.copyOf pads with zero, so the extra node has no supply.
        supplies = Arrays.copyOf(supplies, nodeCount);
        potentials = new int[nodeCount];
        flows = new int[arcCount];
        // Current excess per node: positive means units still to send, negative means units still
        // to receive.
        int[] bMinus = new int[nodeCount];
        // For each node, the arc by which the last search reached it.
        Edge[] preds = new Edge[nodeCount];
        // Capacity left once the lower bound is taken out; during scaling, flows plus maxFlow
        // stays equal to it on every arc.
        int[] resCap = new int[arcCount];
        bCost = new int[arcCount];
        // Free room in the arc's current direction, the forward residual; flows is the backward
        // residual.
        int[] maxFlow = new int[arcCount];
        nit = network.nodes();
        // Excess starts as the supply, and maxCap widens to the largest absolute supply so delta
        // covers it.
        while (nit.hasNext()) {
            // set index of node
            sourceIndex = nit.current().index();
            excess = supplies[sourceIndex];
            // update maxCap
            resid = Math.abs(excess);
            if (resid > maxCap)
                maxCap = resid;
            // update bMinus
            bMinus[sourceIndex] = excess;
            nit.next();
        }
        // Auxiliary arcs get unbounded capacity and cost bigCost; the Integer.MAX_VALUE in resCap
        // is also how the next loop tells them from original arcs, whose resCap is still 0.
        eit = aArcs.edgeIterator();
        while (eit.hasNext()) {
            edgeIndex = eit.current().id();
            resCap[edgeIndex] = Integer.MAX_VALUE;
            bCost[edgeIndex] = bigCost;
            maxFlow[edgeIndex] = Integer.MAX_VALUE;
            eit.next();
        }
        // init resCap, flow, bMinus
        nArcs = new ArcList();
        eit = network.edges();
        while (eit.hasNext()) {
            edge = eit.current();
            edgeIndex = edge.id();
            sourceIndex = edge.source().index();
            targetIndex = edge.target().index();
            // check if edge is aux edge
            if (resCap[edgeIndex] != Integer.MAX_VALUE) {
                // calculate rest-capacity
                resCap[edgeIndex] = upperBounds[edgeIndex];
                bCost[edgeIndex] = costs[edgeIndex];
                // A lower bound is flow that passes anyway: it moves from the source's excess to
                // the target's and comes off the capacity. Bounds 2 and 5 give resCap 3, source
                // excess -2 and target +2.
                if (lowerBounds[edgeIndex] != 0) {
                    bMinus[sourceIndex] -= lowerBounds[edgeIndex];
                    bMinus[targetIndex] += lowerBounds[edgeIndex];
                    resCap[edgeIndex] -= lowerBounds[edgeIndex];
                }
                maxFlow[edgeIndex] = resCap[edgeIndex];
                // A negative-cost arc is booked as full, its cost made positive and the edge
                // reversed, so flow on the reversed arc undoes that flow. Cost -4 with resCap 3
                // gives source -3, target +3 and a cost-4 arc pointing the other way.
                if (bCost[edgeIndex] < 0) {
                    nArcs.add(edge);
                    bMinus[sourceIndex] -= resCap[edgeIndex];
                    bMinus[targetIndex] += resCap[edgeIndex];
                    bCost[edgeIndex] = -bCost[edgeIndex];
                    // reverse edge
                    network.reverse(edge);
                }
            }
            eit.next();
        }
        /***********************************************************/
        // START MinCostFlow Algorithm
        /***********************************************************/
        // initialize delta to smallest power of 2
        // greater than maxCap * arcCount / nodeCount^2
        delta = 1;
        // Delta becomes the smallest power of two above this value: maxCap 100, arcCount 40 and
        // nodeCount 5 give 4000 / 25 = 160, so delta starts at 256; a value of 0 gives 1.
        resid = (maxCap * arcCount / (nodeCount * nodeCount));
        while (resid >= delta)
            delta *= 2;

        /*************************************************/
        /* Main loop over all scaling steps */
        /*************************************************/
        while (delta > 0) {
            // Each pass halves delta; the pass with delta 1 is the last.
            statistics.scalings++;

            // compute reduced cost of all arcs
            eit = network.edges();
            // Every arc with at least delta residual in a direction of negative reduced cost is
            // pushed to its bound, so each arc the search may use at this scale has nonnegative
            // reduced cost, as the Dijkstra search needs.
            while (eit.hasNext()) {
                edge = eit.current();
                edgeIndex = edge.id();
                sourceIndex = edge.source().index();
                targetIndex = edge.target().index();

                // determine cost of current edge
                resid = bCost[edgeIndex] + potentials[sourceIndex]
                        - potentials[targetIndex];

                // if arc is a forward arc
                // make sure edge is saturated!
                if (maxFlow[edgeIndex] >= delta && resid < 0) {
                    // undo flow on current edge
                    bMinus[targetIndex] += maxFlow[edgeIndex];
                    bMinus[sourceIndex] -= maxFlow[edgeIndex];
                    // Since flows plus maxFlow equals resCap, this adds exactly the old maxFlow
                    // units credited above.
                    flows[edgeIndex] = resCap[edgeIndex];
                    maxFlow[edgeIndex] = 0;
                    // if arc is a backward arc
                    // make sure edge is empty
                } else if (flows[edgeIndex] >= delta && resid > 0) {
                    // undo flow on current edge
                    bMinus[sourceIndex] += flows[edgeIndex];
                    bMinus[targetIndex] -= flows[edgeIndex];
                    // The old flow was credited back to the source just above.
                    flows[edgeIndex] = 0;
                    maxFlow[edgeIndex] = resCap[edgeIndex];
                }
                eit.next();
            }

            // try to route delta units
            // of excess along an aug. path
            nit = network.nodes();
            // Each node keeps sending while its excess is at least delta and a deficit is
            // reachable at this scale.
            while (nit.hasNext()) {
                node = nit.current();
                sourceIndex = node.index();
                while (bMinus[sourceIndex] >= delta) {
                    statistics.augmentations++;

                    // Also updates potentials and fills preds along the path from node to the
                    // returned deficit node.
                    excNode = findAugmentingPath(node, delta, bCost,
                                                 maxFlow, flows, bMinus,
                                                 preds);

                    // is there a path ??
                    if (excNode == null)
                        break; // no

                    targetIndex = excNode.index();
                    // Bottleneck: start from the node's excess and walk preds back from the
                    // deficit. A node that is the edge's target was entered forward, limited by
                    // maxFlow, otherwise backward, limited by flows. Excess 7 with arcs of room 5
                    // and 9 gives 5.
                    resid = bMinus[sourceIndex];

                    // determine maximum additional
                    // flow along current aug. path
                    tempNode = excNode;
                    while (tempNode != node) {
                        edge = preds[tempNode.index()];
                        edgeIndex = edge.id();
                        if (tempNode == edge.target()) {
                            unitsDone = maxFlow[edgeIndex];
                            tempNode = edge.source();
                        } else {
                            unitsDone = flows[edgeIndex];
                            tempNode = edge.target();
                        }
                        if (unitsDone < resid)
                            resid = unitsDone;
                    }

                    // determine how much we are
                    // going to increase the flow
                    unitsDone = resid;
                    // Capped by the deficit too: with deficit -3 only 3 units move. Path arcs and
                    // both endpoints pass the delta tests, so at least delta units move.
                    if (unitsDone > -bMinus[targetIndex])
                        unitsDone = -bMinus[targetIndex];

                    // update flows and maxFlows
                    tempNode = excNode;
                    // Same walk: forward arcs gain the units and backward arcs lose them, keeping
                    // flows plus maxFlow unchanged.
                    while (tempNode != node) {
                        edge = preds[tempNode.index()];
                        edgeIndex = edge.id();
                        if (tempNode == edge.target()) {
                            flows[edgeIndex] += unitsDone;
                            maxFlow[edgeIndex] -= unitsDone;
                            tempNode = edge.source();
                        } else {
                            flows[edgeIndex] -= unitsDone;
                            maxFlow[edgeIndex] += unitsDone;
                            tempNode = edge.target();
                        }
                    }

                    // update bMinus
                    bMinus[sourceIndex] -= unitsDone;
                    bMinus[targetIndex] += unitsDone;
                } // end while
                nit.next();
            }

            // Integer halving turns 1 into 0, ending the loop.
            delta = delta / 2;
        } // end scaling loop

        // reverse reversed arcs
        eit = nArcs.edgeIterator();
        while (eit.hasNext()) {
            edge = eit.current();
            edgeIndex = edge.id();
            flows[edgeIndex] = resCap[edgeIndex] - flows[edgeIndex];
            // reverse back
            network.reverse(edge);
            eit.next();
        }

        // the flow is feasible only if no aux arc carries flow
        boolean feasible = true;
        // Flow on any auxiliary arc means some supply was met only through the extra node.
        eit = aArcs.edgeIterator();
        while (eit.hasNext()) {
            edge = eit.current();
            edgeIndex = edge.id();
            if (flows[edgeIndex] != 0)
                feasible = false;
            eit.next();
        }
        // remove aux edges
        eit = aArcs.edgeIterator();
        // Auxiliary arcs and the node go before the feasibility exception, so the graph is
        // restored in both outcomes.
        while (eit.hasNext()) {
            edge = eit.current();
            network.deleteEdge(edge);
            eit.next();
        }
        // remove the special node, so nodeCount and the potentials cover the input nodes only
        network.deleteNode(auxNode);
        nodeCount = network.nodeCount();

        // if there is no valid max flow
        if (!feasible)
            throw new RuntimeException(
                                       "MinCostFlow Error: no feasible flow found!");

        // calculate result cost
        minCost = 0;
        // The lower bound is added back so resFlow holds the full flow, priced with the original,
        // possibly negative, costs.
        eit = network.edges();
        while (eit.hasNext()) {
            edge = eit.current();
            edgeIndex = edge.id();
            flows[edgeIndex] += lowerBounds[edgeIndex];
            minCost += flows[edgeIndex] * costs[edgeIndex];
            resFlow.set(edge, flows[edgeIndex]);
            eit.next();
        }

        // update results
        resid = Integer.MAX_VALUE;
        for (int i = 0; i < nodeCount; i++) {
            if (potentials[i] < resid)
                resid = potentials[i];
        }
        if (resPot != null) {
            nit = network.nodes();
            while (nit.hasNext()) {
                node = nit.current();
                newPotential = potentials[node.index()] - resid;
                resPot.set(node, newPotential);
                nit.next();
            }
        }

        /************************************************/
        /* check results by searching negative circuits */
        /************************************************/
        if (checkResults) {
            // A node reached from an earlier start is marked and not used as a start again.
            int[] marked = new int[nodeCount];
            for (int i = 0; i < nodeCount; i++) {
                if (marked[i] == 0 && !isNegativeCycleFree(i, marked))
                    // if we found a negative circuit
                    throw new RuntimeException(
                                               "MinCostFlow check Error: found negative cost cycle!");
            }
        }
        // Reached only when solve did not throw.
        statistics.recordTime();

        return minCost;
    }

    /**
     * Same as the full solve with g.zeroCostFunction() passed as the lower-bound function.
     */
    public int solve(Graph g, CostFunction uCap,
                     CostFunction cost, CostFunction supply,
                     EdgeMap resFlow, NodeIntMap resPot) {
        return solve(g, g.zeroCostFunction(), uCap, cost,
                     supply, resFlow, resPot);
    }

    /**
     * First gets the maximum flow value from s to t with PushRelabel, then makes s supply and t
     * demand exactly that value, so the result is a cheapest flow of that size; nFlow is written
     * by both steps and ends with the min-cost flow.
     */
    public int solveBetween(Graph g, Node2 s, Node2 t,
                            CostFunction cap, CostFunction cost,
                            EdgeMap nFlow, NodeIntMap nPot) {
        NodeIntMap supply;
        int flow = new PushRelabel().maxFlow(g, s, t, cap, nFlow);
        supply = g.newNodeIntMap();
        supply.set(s, flow);
        supply.set(t, -flow);
        return solve(g, cap, cost, supply, nFlow, nPot);
    }

    //###############################################################
    //### private stuff
    //###############################################################

    private void initialize(Graph g, CostFunction lCap,
                            CostFunction uCap, CostFunction cost,
                            CostFunction supply) {
        // Copies supplies, costs and bounds into arrays and builds a BinaryHeap unless setHeap
        // gave one. sumMags is the plain sum of supplies; a nonzero sum only prints a warning.
        int sumMags = 0;
        NodeIterator nit;
        EdgeCursor eit = null;

        // set network to input graph g
        this.network = g;

        // set member variables
        this.arcCount = network.edgeCapacity();
        this.nodeCount = network.nodeCount();
        // init member arrays
        this.lowerBounds = new int[this.arcCount];
        this.upperBounds = new int[this.arcCount];
        this.costs = new int[this.arcCount];
        this.supplies = new int[this.nodeCount];
        this.distances = new int[this.nodeCount];

        // init heap
        if (this.useHeap)
            this.heap = new BinaryHeap(network);

        // Ends as 1 plus the positive supplies: supplies 4, 3 and -7 give 8.
        infinity = 1;

        nit = network.nodes();
        while (nit.hasNext()) {
            Node2 cur = nit.current();
            int index = cur.index();

            supplies[index] = supply.value(cur);
            sumMags += supplies[index];
            if (supplies[index] > 0)
                infinity += supplies[index];
            nit.next();
        }

        // supplies should sum up to zero
        if (sumMags != 0)
            System.err.println("Warning: supply constraint broken!");

        eit = network.edges();
        while (eit.hasNext()) {
            Edge cur = eit.current();
            int index = cur.id();

            costs[index] = cost.value(cur);

            // A null lCap leaves every lower bound at 0.
            if (lCap != null)
                lowerBounds[index] = lCap.value(cur);

            upperBounds[index] = uCap.value(cur);

            // Bounds are checked before the infinity replacement, so a lower bound of
            // Integer.MAX_VALUE passes here only with an equal upper bound, which the check below
            // rejects.
            if (lowerBounds[index] < 0 || upperBounds[index] < 0)
                throw new InvalidGraphException(
                                                "found negative capacity");

            if (lowerBounds[index] > upperBounds[index])
                throw new InvalidGraphException("found lCap > uCap");

            if (upperBounds[index] == Integer.MAX_VALUE) {
                upperBounds[index] = infinity;
                if (lowerBounds[index] == Integer.MAX_VALUE)
                    throw new InvalidGraphException(
                                                    "found infinite lCap");
            }
            eit.next();
        } // end while
    }

    private Node2 findAugmentingPath(Node2 start, int delta,
                                   int[] costs, int[] maxFlow,
                                   int[] flows, int[] excess,
                                   Edge[] preds) {
        // Dijkstra search from start over arcs with at least delta residual, using reduced costs,
        // stopping at the first settled node whose excess is at most -delta. The costs parameter
        // is the bCost array from solve, not the costs field.
        int mergeStep;
        Edge edge;
        Node2 tempNode;
        Node2 excNode;
        int edgeIndex;
        Node2 resNode;
        int nodeIndex;
        int resid;
        // Nodes in the order they are settled; only these get new potentials.
        ArrayList sList = new ArrayList(200);

        // reset heap
        heap.clear();

        // reset distances ...
        for (int i = 0; i < nodeCount; i++)
            distances[i] = Integer.MAX_VALUE;

        // reset result node
        excNode = null;

        // add start node to heap
        distances[start.index()] = 0;
        // distances doubles as the heap membership test: Integer.MAX_VALUE means not yet inserted,
        // so insert applies; otherwise decreaseKey does.
        heap.insert(start, 0);

        // main loop
        while (!heap.isEmpty()) {
            statistics.extractMins++;
            tempNode = heap.extractMin();
            nodeIndex = tempNode.index();

            sList.add(tempNode);

            // check if node is a
            // deficit node
            if (excess[nodeIndex] <= -delta) {
                // Nodes leave the heap in key order, so the first deficit node settled is a
                // nearest one.
                excNode = tempNode;
                break;
            }

            // Distance plus potential of the settled node, the part shared by every neighbour's
            // new key.
            mergeStep = distances[nodeIndex] + potentials[nodeIndex];
            edge = tempNode.firstOutEdge();
            while (edge != null) {
                edgeIndex = edge.id();

                // Forward residual: the out-arc can take delta more units at cost plus this
                // potential minus the target's.
                if (maxFlow[edgeIndex] >= delta) {
                    resNode = edge.target();
                    int resIndex = resNode.index();

                    resid = mergeStep - potentials[resIndex]
                            + costs[edgeIndex];
                    if (resid < distances[resIndex]) {
                        if (distances[resIndex] == Integer.MAX_VALUE)
                            heap.insert(resNode, resid);
                        else
                            heap.decreaseKey(resNode, resid);
                        distances[resIndex] = resid;
                        preds[resIndex] = edge;
                    }
                }
                edge = edge.nextOutEdge();
            }

            edge = tempNode.firstInEdge();
            while (edge != null) {
                edgeIndex = edge.id();

                // Backward residual: the in-arc carries at least delta units, which can be pushed
                // back at the negated cost.
                if (flows[edgeIndex] >= delta) {
                    resNode = edge.source();
                    int resIndex = resNode.index();

                    resid = mergeStep - potentials[resIndex]
                            - costs[edgeIndex];
                    if (resid < distances[resIndex]) {
                        if (distances[resIndex] == Integer.MAX_VALUE)
                            heap.insert(resNode, resid);
                        else
                            heap.decreaseKey(resNode, resid);
                        distances[resIndex] = resid;
                        preds[resIndex] = edge;
                    }
                }

                edge = edge.nextInEdge();
            }
        }

        // Each settled node's potential changes by its distance minus the deficit node's, leaving
        // the deficit node's own potential unchanged; with no deficit found, no potential changes.
        if (excNode != null) {
            // update potentials of all
            // extracted nodes
            resid = distances[excNode.index()];
            for (int i = 0; i < sList.size(); i++) {
                nodeIndex = ((Node2) sList.get(i)).index();
                potentials[nodeIndex] += distances[nodeIndex] - resid;
            }
        }

        // return negative excess node
        return excNode;
    }

    private boolean isNegativeCycleFree(int start, int[] marked) {
        // Bellman-Ford from start over the final residual graph: an arc is usable forward while
        // its flow is below the upper bound, at its cost, and backward while it carries flow, at
        // the negated cost. It uses the costs field and flows that already include lower bounds.
        int edgeIndex;
        int sourceIndex, targetIndex;
        int resid;
        Edge edge;

        // reset distances
        for (int i = 0; i < nodeCount; i++)
            distances[i] = Integer.MAX_VALUE;

        distances[start] = 0;
        // Every node reached is marked so solve does not search from it again.
        marked[start] = 1;

        // relax all residual arcs
        // once per node
        for (int i = 0; i <= network.nodeCount() - 1; i++) {

            EdgeCursor eit = network.edges();
            while (eit.hasNext()) {
                edge = eit.current();
                edgeIndex = edge.id();
                sourceIndex = edge.source().index();
                targetIndex = edge.target().index();

                // forward edge ...
                if (flows[edgeIndex] < upperBounds[edgeIndex]) {
                    if (distances[sourceIndex] != Integer.MAX_VALUE) {
                        resid = distances[sourceIndex]
                                + costs[edgeIndex];
                        if (distances[targetIndex] > resid) {
                            distances[targetIndex] = resid;
                            marked[targetIndex] = 1;
                        }
                    }
                }

                // backward edge ...
                if (flows[edgeIndex] > 0) {
                    if (distances[targetIndex] != Integer.MAX_VALUE) {
                        resid = distances[targetIndex]
                                - costs[edgeIndex];
                        if (distances[sourceIndex] > resid) {
                            distances[sourceIndex] = resid;
                            marked[sourceIndex] = 1;
                        }
                    }
                }
                eit.next();
            } // end while
        }

        // now check for negative cycle
        EdgeCursor eit = network.edges();
        // After the full rounds, any arc that still lowers a distance shows a negative cycle
        // reachable from start.
        while (eit.hasNext()) {
            edge = eit.current();
            edgeIndex = edge.id();
            sourceIndex = edge.source().index();
            targetIndex = edge.target().index();

            // forward edge ...
            if (distances[sourceIndex] != Integer.MAX_VALUE
                    && flows[edgeIndex] < upperBounds[edgeIndex]) {
                if (distances[targetIndex] > distances[sourceIndex]
                        + costs[edgeIndex])
                    return false;
            }
            // backward edge ...
            if (distances[targetIndex] != Integer.MAX_VALUE
                    && flows[edgeIndex] > 0) {
                if (distances[sourceIndex] > distances[targetIndex]
                        - costs[edgeIndex])
                    return false;
            }
            eit.next();
        } // end while

        return true;
    }

    //###############################################################
    //### class Statistics
    //###############################################################

    private class Statistics {
        /**
         * Stays 0 until recordTime copies the timer's text.
         */
        private String                 time;
        private StopWatch timer = new StopWatch();

        int                            scalings;
        int                            augmentations;
        int                            extractMins;

        public Statistics() {

        }

        /**
         * Called at the start of solve; zeroes the counters and restarts the timer.
         */
        public void reset() {
            scalings = 0;
            augmentations = 0;
            extractMins = 0;
            time = "0";
            timer.reset();
            timer.start();
        }

        public void recordTime() {

            time = timer.toString();
        }

        public String toString() {

            return ("\nMinCostFlow-Statistics:\n" + "   Time: "
                    + time + "\n" + "   Scalings: " + scalings
                    + "\n" + "   Augmentations : "
                    + augmentations + "\n"
                    + "   ExtractMins: " + extractMins);
        }
    }
}
