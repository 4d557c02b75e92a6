package com.welneria.obf.paths;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CycleFoundException;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import java.util.Arrays;

/**
 * Tree and path utilities for graphs.
 */
public class PathDecomposer {
    private PathDecomposer() {
    }

    /**
     * Same as partitionChains, but returns the edges of each path
     * instead of just its nodes.
     * @param d Graph to decompose.
     * @return Array of d's decomposition to paths, each entry an ArcList.
     */
    public static ArcList[] decomposeIntoPaths(Graph d) {
        NodeList[] verticesByPath = partitionChains(d);
        return buildPaths(d, verticesByPath);
    }

    /**
     * Build ArcList representations of path decompositions.
     * @param d Graph being partitioned.
     * @param verticesByPath Node2 sets of decomposition into paths.
     * @return array of decomposition into paths, represented by ArcLists. The outer array matches
     *    the order of the inner parameter.
     */
    public static ArcList[] buildPaths(Graph d, NodeList[] verticesByPath) {
        ArcList[] paths = new ArcList[verticesByPath.length];
        // Indexed by node index, so slots exist for every index up to the limit, including unused
        // ones; 0 means "on no path yet".
        int[] pathMap = new int[d.nodeIndexLimit()];
        // Path IDs start at 1 so that a zero entry in pathMap never matches a real path.
        int curPathId = 1;

        // Set up paths using path IDs
        for(int i=0; i<verticesByPath.length; i++, curPathId++) {
            NodeList work = verticesByPath[i];
            ArcList arcs = new ArcList();

            // All nodes of the path are marked before any edge is examined, so an edge to a node
            // later in the same list is still recognised.
            for(NodeIterator vex = work.nodeIterator(); vex.valid(); vex.advance()) {
                pathMap[vex.current().index()] = curPathId;
            }

            for(NodeIterator vex = work.nodeIterator(); vex.valid(); vex.advance()) {
                Node2 x = vex.current();

                for(EdgeCursor out = x.outEdges(); out.valid(); out.advance()) {
                    Edge e = out.current();
                    Node2 other = e.other(x);

                    // Only edges whose other end carries the current ID are kept, so edges that
                    // leave the path are dropped; a stale mark from an earlier path can never
                    // equal curPathId.
                    if(pathMap[other.index()] == curPathId) {
                        if(!e.isBackArc())
                            arcs.addArc(e);
                    }
                }
            }

            paths[i] = arcs;
        }
        return paths;
    }

    /**
     * Greedy decomposition into paths.
     * @param d Graph to decompose.
     * @return The decomposition into paths, as lists of vertices. The outer array is the
     *    set of paths, and the inner ones are the vertices in the path.
     */
    public static NodeList[] partitionChains(Graph d) {
        // Starts as each node's in-degree and is decremented as leaves are consumed, so a value of
        // 0 later means every in-edge came from a reduced leaf.
        int[] numInEdges = new int[d.nodeIndexLimit()];
        NodeList2 chains = new NodeList2();
        NodeList remainingSources = new NodeList();

        // Find all source nodes (or leaves).
        for(NodeIterator vert = d.nodes(); vert.valid(); vert.advance()) {
            Node2 n = vert.current();

            numInEdges[n.index()] = n.inDegree();
            if(n.inDegree() == 0 && n.degree() == 1) {  // If it's a leaf...
                remainingSources.push(n);
            }
        }

        // Destructively reduce the graph, using remainingSource set.
        while(!remainingSources.isEmpty()) {
            Node2 x = remainingSources.pop();

            // A popped node with no edges has nothing to reduce.
            if(x.degree() > 0) {
                // Steps along the popped node's first edge to its target and charges one removed
                // in-edge to that node.
                Node2 y = x.firstEdge().target();
                numInEdges[y.index()]--;
                if(y.degree() <= 1 && numInEdges[y.index()] == 0) {		// Reduce graph.
                    remainingSources.push(y);
                }
            }
        }

        // Construct subpaths.
        for(NodeIterator vert = d.nodes(); vert.valid(); vert.advance()) {
            Node2 vex = vert.current();
            int origInDegree = numInEdges[vex.index()];

            // Nodes whose in-edges were all consumed head a chain of their whole subtree; degree-1
            // nodes and nodes that never had in-edges are skipped, so a lone node never forms a
            // path.
            if(origInDegree == 0 && vex.degree() != 1 && vex.inDegree() > 0) {		// Never add 1-node paths.
                NodeList chain = new NodeList();

                chain.push(vex);
                addSubtree(vex, chain);
                chains.push(chain);
            }
            else if(origInDegree > 0 && origInDegree < vex.inDegree()) {
                // Each child of vex that is the start of its own potential chain
                // goes with it.
                NodeList chain = new NodeList();

                chain.push(vex);
                for(NodeIterator child = vex.children(); child.valid(); child.advance()) {
                    Node2 nextChild = child.current();
                    int childInDegree = numInEdges[nextChild.index()];

                    if(childInDegree == 0 && nextChild.degree() == 1) {     // If it is an independent chain...
                        chain.push(nextChild);
                        addSubtree(nextChild, chain);
                    }
                }
                chains.push(chain);
            }
        }

        // Generate array version of returned list.
        return (NodeList[]) chains.toArray(new NodeList[chains.size()]);
    }

    /**
     * Decompose a graph into chains by repeatedly merging leaves into their neighbour.
     * @param d Graph to decompose.
     * @return An array of node lists, each starting with the node it was collected at.
     */
    public static NodeList[] mergeChains(Graph d) {
        // Every index gets an empty list, so a lookup for an index outside d's nodes still yields
        // a list rather than null.
        NodeList[] allChains = new NodeList[d.nodeIndexLimit()];
        ArcList[] remainEdges = new ArcList[d.nodeIndexLimit()];
        NodeList2 fullChains = new NodeList2();
        NodeList remainingSources = new NodeList();

        // Set up a chain and the incident edges for every node.
        for(int i=0; i<d.nodeIndexLimit(); i++) {
            allChains[i] = new NodeList();
        }
        for(NodeIterator vert = d.nodes(); vert.valid(); vert.advance()) {
            final int arrayIndex = vert.current().index();

            allChains[arrayIndex] = new NodeList();
            remainEdges[arrayIndex] = new ArcList();

            for(EdgeCursor outs = vert.current().incidentEdges(); outs.valid(); outs.advance()) {
                remainEdges[arrayIndex].add(outs.current());
            }
            // Nodes with exactly one incident edge are the starting leaves; a node with no edges
            // is never queued here.
            if(remainEdges[arrayIndex].size() == 1) {      // If it is a leaf...
                remainingSources.push(vert.current());
            }
        }

        // Destructively reduce the graph, using remainingSource set.
        while(!remainingSources.isEmpty()) {
            Node2 x = remainingSources.pop();

            // A node can be queued and then lose its last edge before it is popped; with nothing
            // left there is nothing to merge.
            if(remainEdges[x.index()].size() == 0) {
                // Was loner from start.
                continue;
            }

            // With one edge remaining, the leaf merges into the node at the far end, and that edge
            // is removed only from y's list.
            Edge e = remainEdges[x.index()].cursor().current();
            Node2 y = e.other(x);
            NodeList movers = allChains[x.index()];
            // The leaf's chain is appended before the leaf itself, so each list ends with the most
            // recently merged neighbour.
            allChains[y.index()].appendAll(movers);
            allChains[y.index()].push(x);
            remainEdges[y.index()].remove(e);
            // y becomes a leaf once only one edge remains and is queued to merge further.
            if(remainEdges[y.index()].size() == 1) {    // If new leaf...
                remainingSources.push(y);
            }
        }

        // Construct subpaths from edge remainders.
        for(NodeIterator vert = d.nodes(); vert.valid(); vert.advance()) {
            Node2 x = vert.current();
            int arrayIndex = x.index();

            // Only nodes that absorbed at least one other node produce a chain, and each such
            // chain is headed by the node that collected it.
            if(allChains[arrayIndex].size() > 0) {
                allChains[arrayIndex].addFirst(vert.current());
                fullChains.add(allChains[arrayIndex]);
            }
        }

        // Generate array version of returned list.
        return (NodeList[]) fullChains.toArray(new NodeList[fullChains.size()]);
    }

    /**
     * Checks for arborescence-ness where additionally each node has an in-degree of
     * maxIncoming or less.
     * @param maxIncoming Max number of in-edges acceptable for arborescenceness.
     * @return true if the graph is such an arborescence.
     */
    public static boolean isBoundedBy(Graph d, int maxIncoming) {
        if(isArborescence(d)) {
            for(NodeIterator vex = d.nodes(); vex.valid(); vex.advance()) {
                if(vex.current().inDegree() > maxIncoming)  return false;
            }
            return true;
        }
        else    return false;
    }

    /**
     * Checks for arborescence-ness without needing to know anything about a root vertex.
     * The graph must have one less arc than nodes, exactly one node of in-degree 0 with all others
     * of in-degree 1, and be connected.
     */
    public static boolean isArborescence(Graph d) {
        if(d.isEmpty())         return true;                                // Degenerate case.
        // A tree on n nodes has exactly n-1 arcs; 4 nodes need 3 arcs.
        if(d.nodeCount() != d.arcCount() + 1)   return false;               // Not a tree?
        boolean halfSourceAlready = false;

        for(NodeIterator vex = d.nodes(); vex.valid(); vex.advance()) {		// Only one vertex may have in-degree 0.
            Node2 v = vex.current();

            // In-degree is used here as the count of parent edges: exactly one node may have none,
            // and every other node must have exactly one.
            if(v.inDegree() == 0) {
                if(halfSourceAlready)   return false;
                halfSourceAlready = true;
            }
            else if(v.inDegree() != 1)    return false;
        }
        if(!ComponentLabeler.isConnected(d))    return false;               // Not a tree?
        // This is reached only if one root-like node was found.
        return halfSourceAlready;
    }

    /**
     * Uses depth-first search, not connectedness, to determine tree-nodeness.
     */
    public static boolean isRootedTreeByTraversal(Graph d) {
        if(d.isEmpty())         return true;                                // Degenerate case.
        // With n-1 arcs and no directed cycle the graph passes; connectedness itself is not
        // checked.
        if(d.nodeCount() != d.arcCount() + 1)   return false;               // Not a tree?

        AcyclicChecker checker = new AcyclicChecker();
        try {
            checker.check(d);
            // If we finish without exception, then there aren't cycles.
            return true;
        }
        catch(CycleFoundException e) {
            return false;
        }
    }

    /**
     * Checks that every node has degree 0 or 1 and that at least one node has degree 0.
     * An empty graph counts as a forest.
     */
    public static boolean isForest(Graph d) {
        if(d.isEmpty())
            return true;                                // Degenerate case.

        boolean halfSourceAlready = false;

        for(NodeIterator vex = d.nodes(); vex.valid(); vex.advance()) {
            Node2 v = vex.current();

            // Unlike isArborescence, several degree-0 nodes are allowed, one per tree.
            if(v.degree() == 0)         halfSourceAlready = true;
            else if(v.degree() != 1)    return false;
        }
        return halfSourceAlready;
    }

    /**
     * Gather all input and output nodes into a NodeList (arbitrary order).
     * @param d Graph to scan.
     * @param incoming If false, looks for the leaves, nodes with a degree of 1. Else looks for in-degree 0.
     * @return all such nodes.
     */
    public static NodeList selectNodes(Graph d, boolean incoming) {
        NodeList leaves = new NodeList();

        for(NodeIterator vex = d.nodes(); vex.valid(); vex.advance()) {
            Node2 n = vex.current();

            // The two flags select different tests: in-degree 0 when true, degree exactly 1
            // when false.
            if(incoming && n.inDegree() == 0 || (!incoming && n.degree() == 1)) {
                leaves.add(n);
            }
        }
        return leaves;
    }

    /**
     * Find the center node of the graph, starting from its leaves.
     * @param d Graph to examine.
     * @return The solitary node, or the last node of the last component found from the leaves.
     */
    public static Node2 findCenter(Graph d) {
        if(d.nodeCount() == 1) {
            return d.firstNode();
        }
        else {
            NodeList leavesList = selectNodes(d, false);
            NodeList[] components = ComponentSplitter.split(d, leavesList);

            // The result is the last node of the last component that the split returns.
            return components[components.length - 1].last();
        }
    }

    public static Node2 findEndpoint(Graph d) {
        NodeIterator vex = d.nodes();
        // Look for node with no edges at all.
        Node2 singleton = null;
        int singlesSeen = 0;

        vex.toFirst();
        for(; vex.valid(); vex.advance()) {
            if(vex.current().degree() == 0) {
                singleton = vex.current();
                singlesSeen++;
            }
        }

        // Exactly one edgeless node is taken as the endpoint; if there are none or several, the
        // in-degree test below is tried.
        if(singlesSeen == 1) {
            return singleton;
        }
        else {
            singlesSeen = 0;
        }

        // Look for node with no in-edges.
        vex.toFirst();
        for(; vex.valid(); vex.advance()) {
            if(vex.current().inDegree() == 0) {
                singleton = vex.current();
                singlesSeen++;
            }
        }

        // Again only a unique match counts; otherwise the scored root is used.
        if(singlesSeen == 1) {
            return singleton;
        }

        // Otherwise fall back to the best scored root.
        return findOptimalRoot(d);
    }

    public static ArcList traceLongestPath(Graph d) {
        Node2 endpoint = findEndpoint(d);
        return orientTowards(d, endpoint);
    }

    /**
     * Find the best root of the graph. See scoreSubtree method for discussion of scoring.
     * @param d Graph to root.
     * @return best root found for d, as a vertex in the graph.
     */
    public static Node2 findOptimalRoot(Graph d) {
        final int[] memoBase = new int[d.nodeIndexLimit()];
        NodeIntMap rootProximity = ArrayNodeMaps.wrap(memoBase);

        return findBestRoot(d, rootProximity);
    }

    /**
     * Find the "center-of-gravity" vertex of the graph. It maximizes the number of node pairs
     * whose connection passes through it.
     *
     * @param d Graph to root.
     * @param rootProximity Int-keyed map, sized to d, that receives each node's score.
     * @return best root found for d, as a vertex in the graph.
     */
    public static Node2 findBestRoot(Graph d, NodeIntMap rootProximity) {
        Node2 leaf = d.firstNode();
        Node2[] currentBest = new Node2[1];
        // -1 marks sizes not yet computed.
        int[] sizes = new int[d.nodeIndexLimit()];
        Arrays.fill(sizes, -1);
        // Orients edges away from the first node, so scoreSubtree can walk out-edges as child
        // links; this changes d.
        ArcList layeredGraph = orientTowards(d, leaf);

        // A starting best of -1 ensures any node, even one scoring 0, can become the best root.
        scoreSubtree(leaf, rootProximity, currentBest, sizes, -1);

        // Undo changes to param we received.
        for(EdgeCursor e = layeredGraph.cursor(); e.valid(); e.advance()) {
            d.reverseEdge(e.current());
        }
        return currentBest[0];
    }

    /**
     * Large subtrees and relatively balanced subtrees are good. "Imbalanced" subtrees
     * or ones with small size are bad.
     * Assign score to each subtree: subtreeNodes*(totalnodes - 1 - subtreeNodes),
     * plus the product of the sizes of every pair of child subtrees.
     *
     * @param u Subtree to score.
     * @param rootProximity Functor to update with each vertex we visit.
     * @param currentBest Reference variable to fill in with the best candidate we find.
     * @param sizes working area to store sizes of subtrees.
     * @param bestSoFar The best score found before the upper caller began.
     *
     * @return best score found, after full enumeration of argument.
     */
    private static int scoreSubtree(Node2 u, NodeIntMap rootProximity, Node2[] currentBest, int[] sizes, int bestSoFar) {
        int subtreeEdges = 0;                       // All nodes in current subtree.

        // Work from leaves inward, assigning node sizes and storing max heuristic found
        for(Edge out = u.firstOutEdge(); out != null; out = out.nextOut()) {
            Node2 v = out.target();
            int bestChildSoFar = scoreSubtree(v, rootProximity, currentBest, sizes, bestSoFar);

            if(bestChildSoFar > bestSoFar)   bestSoFar = bestChildSoFar;
            subtreeEdges += sizes[v.index()];
        }

        // ... then at current subtree.
        int thisHeuristic = subtreeEdges * (u.graph().nodeCount() - 1 - subtreeEdges);

        for(Edge out = u.firstOutEdge(); out != null; out = out.nextOut()) {		// Add cross-products of child sizes
            Node2 v = out.target();

            // Each unordered pair of children is counted once; child sizes of 2 and 3 add 6.
            for(Edge out2 = out.nextOut(); out2 != null; out2 = out2.nextOut()) {
                Node2 w = out2.target();

                thisHeuristic += sizes[v.index()] * sizes[w.index()];
            }
        }
        rootProximity.set(u, thisHeuristic);
        // Size includes u itself, so a leaf stores 1.
        sizes[u.index()] = subtreeEdges + 1;                // Include root vertex in size.

        // Update if we've improved.
        if(thisHeuristic > bestSoFar) {
            bestSoFar = thisHeuristic;
            currentBest[0] = u;
        }
        return bestSoFar;
    }

    /**
     * Orient tree so that edges flow away from a given designated root or "source".
     * @param d Graph to orient.
     * @param rootCandidate Vertex to start the traversal from.
     * @return Reversed edges in d.
     */
    public static ArcList orientTowards(Graph d, Node2 rootCandidate) {
        final ArcList reversed = new ArcList();

        DfsVisitor fixItUp = new DfsVisitor() {
            protected void onEdge(Edge e, Node2 u, boolean firstVisit) {
                // Edges first reached from their target point toward the root and are collected
                // for reversal.
                if(firstVisit && e.target() == u) {
                    reversed.addArc(e);
                }
            }
        };
        fixItUp.setUndirected(true);

        fixItUp.run(d, rootCandidate);
        // Reversal happens after the traversal, so the visit sees the graph unchanged.
        for(EdgeCursor flip = reversed.cursor(); flip.valid(); flip.advance()) {
            d.reverseEdge(flip.current());
        }
        return reversed;
    }

    /**
     * Recursively add all descendants of a vertex to the set argument.
     * @param parent Vertex to examine.
     * @param notConcurrent Working set of the chain we're building.
     */
    private static void addSubtree(Node2 parent, NodeList notConcurrent) {
        for(NodeIterator childIt = parent.children(); childIt.valid(); childIt.advance()) {
            Node2 child = childIt.current();

            notConcurrent.push(child);
            addSubtree(child, notConcurrent);
        }
    }

    /**
     * Find the common ancestor of a group of vertices, walking towards a known root.
     * @param g Graph in which to measure.
     * @param root Vertex acknowledged to be part of the common ancestry.
     * @param searchUp If true, steps along the first edge to its source. Else along the first out-edge to its target.
     * @param group Arbitrarily ordered vertices.
     * @return Node2 found to be the common ancestor of the group, or null for an empty group.
     */
    public static Node2 findMeetingNode(Graph g, Node2 root, boolean searchUp, NodeList group) {
        if(group.size() == 0)
            return null;

        // Indexed by node index and sized by the index limit; 0
        // means unvisited.
        final int[] progress = new int[g.nodeIndexLimit()];
        NodeIterator extremities = group.nodeIterator();
        Node2 next = extremities.current();

        if(next == root) {                  // Special case- current solution
            return root;
        }
        int depth = 1;

        // The first member's chain up to root is numbered 1, 2, ..., and root gets the highest
        // number.
        while(next != root) {        // Note everything in marker chain up to known point.
            progress[next.index()] = depth++;
            next = stepAlong(next, searchUp);
        }
        progress[next.index()] = depth;

        // Starts one step along from the first member, so the first member itself is never
        // returned unless it is root.
        Node2 bestCommon = stepAlong(extremities.current(), searchUp);
        extremities.advance();

        while(bestCommon != root && extremities.valid()) {
            Node2 vex = extremities.current();

            if(vex == root) {
                return root;
            }
            // A member whose mark is at least as high as the current answer replaces it with its
            // next step along.
            if(progress[vex.index()] >= progress[bestCommon.index()]) {		// Skip slow Nodes.
                bestCommon = stepAlong(vex, searchUp);
            }
            else {
                // Unmarked nodes are marked 1 while walking until a node already marked is
                // reached.
                while(progress[vex.index()] == 0) {     // Record this chain for later queries.
                    progress[vex.index()] = 1;
                    vex = stepAlong(vex, searchUp);
                }
                // A stop at a mark above 1 lies on the first chain; it replaces the answer only if
                // it is higher.
                if(progress[vex.index()] != 1) {
                    if(progress[vex.index()] > progress[bestCommon.index()])
                        bestCommon = vex;
                }
            }
            extremities.advance();
        }
        return bestCommon;
    }

    private static Node2 stepAlong(Node2 u, boolean searchUp) {
        // Only the first edge or first out-edge is used, so each node is assumed to have a single
        // parent along this direction.
        return searchUp ? u.firstEdge().source() : u.firstOutEdge().target();
    }

    public static void assignHeights(Graph d, NodeIntMap heightsDest) {
        Node2 endpoint = findEndpoint(d);

        assignHeightRec(endpoint, heightsDest);
    }

    public static void assignSubtreeSizes(Graph d, NodeIntMap heightsDest) {
        Node2 endpoint = findEndpoint(d);

        assignSizeRec(endpoint, heightsDest);
    }

    /**
     * Counts u itself plus the sizes of all subtrees reached by out-edges.
     */
    private static int assignSizeRec(Node2 u, NodeIntMap sizeDest) {
        int subTotal = 1;
        for(Edge out = u.firstOutEdge(); out != null; out = out.nextOut()) {
            subTotal += assignSizeRec(out.target(), sizeDest);
        }
        sizeDest.set(u, subTotal);
        return subTotal;
    }

    private static int assignHeightRec(Node2 u, NodeIntMap heightDest) {
        int highest = 0;
        for(Edge out = u.firstOutEdge(); out != null; out = out.nextOut()) {
            highest = Math.max(highest, assignHeightRec(out.target(), heightDest));
        }
        // Leaves get height 1.
        heightDest.set(u, highest + 1);
        return highest + 1;
    }



    /**
     * Basic unstructured check for cycles, CycleFoundException is thrown if one exists.
     * If we finish without exception, then there aren't cycles.
     */
    static class AcyclicChecker extends DfsVisitor {
        AcyclicChecker() {
            setUndirected(false);
        }

        protected void onEdge(Edge e, Node2 u, boolean firstVisit) {
            // Any edge reaching an already visited node is treated as a cycle.
            if(!firstVisit) {
                throw new CycleFoundException(null);
            }
        }

        /**
         * Any call to onNode is treated as a cycle, so a traversal with no such call finishes
         * normally.
         */
        protected void onNode(Node2 v) {
            throw new CycleFoundException(null);
        }
    }

}
