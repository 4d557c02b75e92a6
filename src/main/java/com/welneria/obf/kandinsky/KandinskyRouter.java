/*
 * Computes bend counts for an orthogonal drawing with Kandinsky nodes by building and solving a
 * flow network with costed, capacitated arcs. routeEdges creates the anchor map and runs
 * computeShape, either on a fresh edge map whose result is then turned into directions, or on a
 * preset layout. planBends fills the flow graph g: source S supplies units to vertex, corner and
 * small-face nodes, and sink T absorbs them from large faces and the outer face. Face-to-face arcs
 * carry bends, and each node's left and right handle arcs are linked into rings for the solver.
 * finalizeLayout solves the network, turns arc flows into edge labels and bend counts, and
 * disposes of the arc maps planBends created.
 */
package com.welneria.obf.kandinsky;

import com.welneria.obf.graph.layout.orthogonal.compaction.Direction;
import com.welneria.planarization.Face;
import com.welneria.obf.graph.layout.planarization.FaceCursor;
import com.welneria.obf.graph.layout.planarization.FaceMap;
import com.welneria.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.EdgeMap;
import com.welneria.obf.graph.model.Graph;
import com.welneria.model.Node2;
import com.welneria.obf.graph.model.NodeCursor;
import com.welneria.model.NodeIntMap;
import com.welneria.model.NodeList2;
import com.welneria.model.PathCursor;
import com.welneria.obf.graph.util.DataFilter;
import com.welneria.obf.graph.util.Stopwatch;

import java.util.ArrayList;

public class KandinskyRouter extends Arranger {
    protected static final int NOT_SET = -1;
    protected static final int ZERO = 0;
    protected static final int ONE = 1;
    protected static final int TWO = 2;
    protected static final int THREE = 3;

    protected static final int BEND_NONE = 0;
    protected static final int BEND_FIRST = 1;
    protected static final int BEND_SECOND = 2;

    protected static final Integer BEND_WEIGHT = new Integer(2);
    protected NodeIntMap bendMap;
    /**
     * The default cost gives every edge a weight of 1 until setEdgeWeight replaces it; this value
     * prices both the face-to-face arcs and the handle feeder arcs.
     */
    protected CostFunction edgeWeight = new DataFilter() {
        @Override
        public int getInt(Object o) {
            return 1;
        }
    };
    protected boolean bendsAllowed;
    /**
     * For a bendable edge leaving a Kandinsky node, holds the flow-graph arc that lets its corner
     * bend; it is read back both in the weight pass and in finalizeLayout.
     */
    private EdgeMap bendEdges;


    /**
     * Maps each Kandinsky node that has a kind-0 chain to that chain's first edge; the map exists
     * only while routeEdges runs computeShape.
     */
    private NodeIntMap anchorMap;
    /**
     * When set, computeShape uses this map directly and no directions are assigned afterwards.
     */
    private EdgeMap presetLayout;

    private EdgeMap bendableSet;
    public void setPresetLayout(EdgeMap map){
        presetLayout = map;
    }

    public void setBendableSet(EdgeMap map){
        bendableSet = map;
    }

    public void setEdgeWeight(CostFunction costFunction) {
        edgeWeight = costFunction;
    }

    public void setBendMap(NodeIntMap bendMap) {
        this.bendMap = bendMap;
    }

    public void setBendsAllowed(boolean bendsAllowed) {
        this.bendsAllowed = bendsAllowed;
    }

    @Override
    public void routeEdges() {
        setIncremental(false);

        anchorMap = graph.createNodeMap();

        if (presetLayout == null) {
            // Without a preset, a temporary map receives the shape; directions are then assigned
            // starting from the graph's first edge in the default direction, and the map is
            // disposed.
            EdgeMap initialBends = graph.createEdgeMap();
            computeShape(initialBends);
            representation.assignDirections(initialBends,
                    graph.edges().edge(), Direction.DEFAULT);
            graph.disposeEdgeMap(initialBends);
        } else {
            computeShape(presetLayout);
        }
        // Disposed here, so anchorMap must not be read after routeEdges returns.
        graph.disposeNodeMap(anchorMap);
    }

    /**
     * Builds the flow network in g and returns the total supply placed on arcs out of S. Costs go
     * into paths, capacities into bends and node labels into nodeNames. Each non-fixed node's list
     * of shared handle capacities is added to handles, and exitNodes receives S at index 0 and T
     * at index 1.
     */
    protected int planBends(
            Graph g,
            EdgeMap paths,
            ArrayList bends,
            Node2[] exitNodes,
            NodeIntMap nodeNames,
            ArrayList handles
    ) {
        // These arc maps are fields because finalizeLayout reads them after the solve and disposes
        // of them there.
        angleArcs = graph.createEdgeMap();
        handleArcs = graph.createEdgeMap();
        faceArcs = graph.createEdgeMap();
        rightArcs = graph.createEdgeMap();
        leftArcs = graph.createEdgeMap();
        bendEdges = graph.createEdgeMap();


        EdgeMap nodeCornerMap = graph.createEdgeMap();
        FaceMap hcm = representation.createFaceMap();
        // The link maps are created on g rather than graph, since they relate arcs of the flow
        // network to each other.
        this.counterClockwiseLinks = g.createEdgeMap();
        this.clockwiseLinks = g.createEdgeMap();


        // Source and sink of the flow network
        Node2 S = g.createNode();
        nodeNames.set(S, "S");
        Node2 T = g.createNode();
        nodeNames.set(T, "T");
        exitNodes[0] = S;
        exitNodes[1] = T;
        int totalExtras = 0;


        // Holds one value per bendable edge: ONE when the matching chain at its source has kind 0,
        // TWO for kind 2, and ZERO for any other kind. A chain matches when its first edge is the
        // reverse of the edge.
        EdgeMap anchorByOrientationMap =
                graph.createEdgeMap();
        if (bendableSet != null) {
            EdgeCursor cursor = graph.edges();
            while (cursor.ok()) {
                Edge edge = cursor.edge();
                if (bendableSet.getBool(edge)) {
                    NodeList2 ll = (NodeList2) bendMap.get(edge.source());
                    Edge firstEdge = representation.reverse(edge);
                    PathCursor pc = ll.cursor();
                    while (pc.ok()) {
                        KandinskyChain bc = (KandinskyChain) pc.current();
                        if (bc.iterator().edge() == firstEdge) {
                            if (bc.getKind() == 0) {
                                anchorByOrientationMap.setInt(
                                        edge, ONE
                                );
                            } else if (bc.getKind() == 2) {
                                anchorByOrientationMap.setInt(
                                        edge, TWO
                                );
                            } else {
                                anchorByOrientationMap.setInt(
                                        edge, ZERO
                                );
                            }
                        }
                        pc.next();
                    }
                }
                cursor.next();
            }
        }
        NodeCursor cursor = graph.nodes();
        while (cursor.ok()) {
            Node2 node = cursor.node();
            // For a Kandinsky node, the last chain of kind 0 in its list sets leftFaceEdge and
            // rightFaceEdge to that chain's first and last edges.
            if (representation.isKandinskyNode(node)) {
                Edge leftFaceEdge = null;
                Edge rightFaceEdge = null;

                PathCursor pc = ((NodeList2) bendMap.get(node)).cursor();
                while (pc.ok()) {
                    KandinskyChain bc = (KandinskyChain) pc.current();
                    if (bc.getKind() == 0) {
                        EdgeCursor e = bc.iterator();
                        leftFaceEdge = e.edge();
                        e.toLast();
                        rightFaceEdge = e.edge();
                    }
                    pc.next();
                }


                if (rightFaceEdge == null) {
                    // No chain of kind 0: every incident edge gets its own corner node
                    Node2[] sideNodes = new Node2[2];
                    int index = ZERO;
                    EdgeCursor incidentNodePath = node.outEdges();
                    while (incidentNodePath.ok()) {
                        Edge EE = incidentNodePath.edge();

                        // Each of these corner nodes receives one unit from S, and that unit is
                        // counted in totalExtras.
                        sideNodes[index] = g.createNode();
                        Edge e = g.createEdge(S, sideNodes[index]);
                        paths.set(e, defaultCost);
                        bends.add(new Capacity(e, ONE));
                        totalExtras += ONE;
                        nodeCornerMap.set(EE, sideNodes[index]);
                        index++;
                        incidentNodePath.next();
                    }
                } else {

                    Node2[] rightLeftNodes = new Node2[2];


                    // Visits rightFaceEdge and the edge after it in the embedding, giving each its
                    // own corner node; only the one equal to leftFaceEdge gets a supply of two
                    // from S, so if neither matches, this node supplies nothing.
                    Edge currentHandle = rightFaceEdge;
                    for (int i = ZERO; i < TWO; i++) {
                        rightLeftNodes[i] = g.createNode();
                        nodeCornerMap.set(currentHandle, rightLeftNodes[i]);
                        if (currentHandle == leftFaceEdge) {
                            Edge realE = g.createEdge(S, rightLeftNodes[i]);
                            paths.set(realE, defaultCost);
                            bends.add(new Capacity(realE, TWO));
                            totalExtras += TWO;
                        }
                        currentHandle = representation.embedding().nextEdge(currentHandle);
                    }
                    // Lets one unit pass from the second corner node back to the first.
                    Edge realE = g.createEdge(rightLeftNodes[ONE], rightLeftNodes[ZERO]);
                    bends.add(new Capacity(realE, ONE));
                    // The kind-0 chain's first edge becomes the node's anchor, which is later used
                    // to locate the corner node that feeds a bend arc.
                    anchorMap.set(node, leftFaceEdge);
                }
            }
            cursor.next();
        }
        cursor = graph.nodes();
        while (cursor.ok()) {
            Node2 node1 = cursor.node();
            if (!representation.isKandinskyNode(node1)) {
                // A vertex node starts with a balance of 4 minus its in-degree, for example 1 for
                // degree 3 and -1 for degree 5; each chain then shifts this balance.
                int currentExtras = 4 - node1.inDegree();


                Node2 middleNode = g.createNode();
                nodeNames.set(middleNode,
                        "V(" + node1 + ")");
                if (bendMap != null) {

                    PathCursor pc = ((NodeList2) bendMap.get(node1)).cursor();
                    while (pc.ok()) {
                        KandinskyChain bc = (KandinskyChain) pc.current();
                        Node2 intermediateNode = g.createNode();
                        // Each chain gets an intermediate node joined to the vertex node in both
                        // directions at the chain's weight, with capacity equal to the in-degree
                        // inward and three outward.
                        Edge temp = g.createEdge(intermediateNode, middleNode);
                        paths.set(temp, bc.getWeight());
                        bends.add(new Capacity(temp, node1.inDegree()));
                        temp = g.createEdge(middleNode, intermediateNode);
                        paths.set(temp, bc.getWeight());
                        bends.add(new Capacity(temp, THREE));

                        // bdiff compares the chain's kind with its bend count. For kind 2 over two
                        // edges bdiff is 2, so the intermediate node gets 2 from S and the vertex
                        // balance drops by 2. Kind 0 over four edges gives -2, which raises the
                        // balance by 2 and adds an arc of capacity 2 to T.
                        int bdiff = bc.getKind() - bc.getBendCount();
                        currentExtras -= bdiff;
                        if (bdiff > 0) {
                            temp = g.createEdge(S, intermediateNode);
                            paths.set(temp, defaultCost);
                            bends.add(new Capacity(temp, bdiff));
                            totalExtras += bdiff;
                        } else if (bdiff < 0) {
                            temp = g.createEdge(intermediateNode, T);
                            paths.set(temp, defaultCost);
                            bends.add(new Capacity(temp, -bdiff));
                        }

                        // The chain's first edge is skipped, so it falls back to the vertex node
                        // below unless another chain assigned it; every later edge maps to this
                        // chain's intermediate node.
                        EdgeCursor incidentEdgePath = bc.iterator();
                        incidentEdgePath.next();
                        while (incidentEdgePath.ok()) {
                            Edge currentEdge = incidentEdgePath.edge();
                            nodeCornerMap.set(currentEdge, intermediateNode);
                            incidentEdgePath.next();
                        }
                        pc.next();
                    }
                }

                // Any out-edge still without a corner node maps to the vertex node itself, so
                // every edge around this node has a corner before the face pass reads them.
                EdgeCursor incidentEdgePath = node1.outEdges();
                while (incidentEdgePath.ok()) {
                    Edge currentEdge = incidentEdgePath.edge();
                    Node2 faceNode = (Node2) nodeCornerMap.get(currentEdge);
                    if (faceNode == null) {
                        nodeCornerMap.set(currentEdge, middleNode);
                    }
                    incidentEdgePath.next();
                }

                // A positive balance becomes supply from S and counts toward totalExtras; a
                // negative balance becomes demand into T; zero adds no arc.
                if (currentExtras > ZERO) {
                    Edge newlyAddedEdge = g.createEdge(S, middleNode);
                    paths.set(newlyAddedEdge, defaultCost);
                    bends.add(new Capacity(newlyAddedEdge, currentExtras));
                    totalExtras += currentExtras;
                }
                if (currentExtras < ZERO) {
                    Edge newlyAddedEdge = g.createEdge(middleNode, T);
                    paths.set(newlyAddedEdge, defaultCost);
                    bends.add(new Capacity(newlyAddedEdge, -currentExtras));
                }
            }
            cursor.next();
        }

        int faceCount = 0;
        FaceCursor faceNodeCursor = representation.faces();
        while (faceNodeCursor.ok()) {
            Face currentFace = faceNodeCursor.face();
            Node2 faceMiddleNode = g.createNode();
            nodeNames.set(faceMiddleNode,
                    "F(" + (faceCount++) + ")");
            // Inner faces with fewer than four edges supply the missing amount and larger ones
            // demand the excess, so a triangle supplies 1 and a hexagon demands 2. The outer face
            // always demands its edge count plus four, for example 9 for five edges.
            if (currentFace.edges().size() < 4 && representation.outerFace() != currentFace) {
                Edge newlyAddedEdge = g.createEdge(S, faceMiddleNode);
                paths.set(newlyAddedEdge, defaultCost);
                bends.add(new Capacity(newlyAddedEdge, 4 - currentFace.edges().size()));
                totalExtras += 4 - currentFace.edges().size();
            }
            if (currentFace.edges().size() > 4 && representation.outerFace() != currentFace) {
                Edge newlyAddedEdge = g.createEdge(faceMiddleNode, T);
                paths.set(newlyAddedEdge, defaultCost);
                bends.add(new Capacity(
                        newlyAddedEdge,
                        currentFace.edges().size() - 4));
            }
            if (representation.outerFace() == currentFace) {
                Edge newlyAddedEdge = g.createEdge(faceMiddleNode, T);
                paths.set(newlyAddedEdge, defaultCost);
                bends.add(new Capacity(newlyAddedEdge, currentFace.edges().size() + 4));
            }

            // All face nodes are created before the next loop, which needs the node of the face on
            // the far side of each edge.
            hcm.set(currentFace, faceMiddleNode);
            faceNodeCursor.next();
        }
        FaceCursor currentFaceCursor = representation.faces();
        while (currentFaceCursor.ok()) {
            Face currentFace = currentFaceCursor.face();
            Node2 faceMiddleNode = (Node2) hcm.get(currentFace);
            EdgeCursor currentFaceEdgeCursor = currentFace.edges();
            while (currentFaceEdgeCursor.ok()) {
                Edge currentEdge = currentFaceEdgeCursor.edge();
                // Arc to the face across the edge, with unlimited capacity and its cost taken from
                // edgeWeight; faceArcs keeps it so that finalizeLayout can read its flow.
                Edge temp = g.createEdge(
                        faceMiddleNode, (Node2) hcm.get(
                                representation.faceOf(representation.reverse(
                                        currentEdge))));
                paths.set(temp,
                        new Integer(edgeWeight.getInt(currentEdge)));
                faceArcs.set(currentEdge, temp);
                bends.add(new Capacity(temp, Integer.MAX_VALUE));
                temp = g.createEdge(
                        (Node2) nodeCornerMap.get(currentEdge),
                        faceMiddleNode
                );
                paths.set(temp, defaultCost);

                angleArcs.set(currentEdge, temp);
                // The angle arc from the edge's corner node into its face carries at most 3 units,
                // or none when the edge ends at a dummy node.
                if (representation.isDummyNode(currentEdge.target()))
                    bends.add(new Capacity(temp, ZERO));
                else
                    bends.add(new Capacity(temp, 3));

                currentFaceEdgeCursor.next();
            }

            currentFaceCursor.next();
        }

        EdgeMap midMap = graph.createEdgeMap();
        ArrayList outerNodes = new ArrayList();
        cursor = graph.nodes();
        while (cursor.ok()) {
            Node2 node1 = cursor.node();
            // Handle structure is built for every node that is neither a dummy nor a Kandinsky
            // node, and, when highDegreeOnly is set, only for those with in-degree above four.
            if (!isFixedNode(node1) && (!highDegreeOnly || node1.inDegree() > 4)) {
                EdgeCursor incidentEdgePath = node1.outEdges();
                while (incidentEdgePath.ok()) {
                    Edge currentEdge = incidentEdgePath.edge();
                    // Each out-edge gets a handle node that drains one unit into the edge's corner
                    // node; midMap must be complete for this node before the ring loop, which
                    // links into the next edge's handle.
                    Node2 leftNode = g.createNode();
                    Node2 rightNode = (Node2) nodeCornerMap.get(currentEdge);
                    nodeNames.set(leftNode,
                            "H(" + node1.index() + "," +
                                    nodeNames.get(hcm.get(representation.faceOf(currentEdge)))
                                    + ")");
                    midMap.set(currentEdge,
                            leftNode);
                    Edge temp = g.createEdge(leftNode, rightNode);
                    paths.set(temp,
                            defaultCost);
                    bends.add(new Capacity(temp, 1));
                    handleArcs.set(currentEdge, temp);
                    incidentEdgePath.next();
                }

                incidentEdgePath.toFirst();
                Edge peekEdge = incidentEdgePath.edge();
                Edge currentEdge = null;
                Edge previousLeft = null;
                Edge previousRight = null;
                Edge firstLeft = null;
                Edge firstRight = null;
                ArrayList handleList = new ArrayList();
                // currentEdge and peekEdge walk the out-edges as cyclic pairs starting from the
                // first edge, so the last iteration pairs the final edge with the first again.
                for (int i = ZERO; i < node1.outDegree(); i++) {
                    incidentEdgePath.cyclicNext();
                    currentEdge = peekEdge;
                    peekEdge = incidentEdgePath.edge();
                    // ln is fed from the face of peekEdge and drains into currentEdge's handle,
                    // while rn is fed from the face of currentEdge and drains into peekEdge's
                    // handle; both feeder arcs have capacity one and the edge's weight as cost.
                    Face cf1 = representation.faceOf(peekEdge);
                    Face cf2 = representation.faceOf(currentEdge);
                    Node2 ln = g.createNode();
                    Node2 rn = g.createNode();
                    outerNodes.add(ln);
                    outerNodes.add(rn);
                    nodeNames.set(ln,
                            "NC-L (" + currentEdge.source()
                                    + "," + node1 + ")");
                    nodeNames.set(rn,
                            "NC-R (" + currentEdge.source()
                                    + "," + node1 + ")"
                    );
                    int eWeight = edgeWeight.getInt(currentEdge);
                    Edge e = g.createEdge((Node2) hcm.get(cf1)
                            , ln);
                    paths.setInt(e, eWeight);
                    bends.add(new Capacity(e, 1));
                    leftArcs.set(currentEdge, e);
                    e = g.createEdge((Node2) hcm.get(cf2)
                            , rn);
                    paths.setInt(e, eWeight);
                    bends.add(new Capacity(e, ONE));
                    rightArcs.set(currentEdge, e);
                    Edge leftEdge = g.createEdge(ln,
                            (Node2) midMap.get(
                                    currentEdge)
                    );
                    paths.set(leftEdge, defaultCost);

                    e = g.createEdge(rn,
                            (Node2) midMap.get(
                                    peekEdge)
                    );
                    paths.set(e, defaultCost);

                    Edge rightEdge = e;
                    // Left arcs are chained clockwise to their predecessors and right arcs the
                    // opposite way; after the loop, the first and last entries are joined so that
                    // both chains close into rings.
                    if (previousLeft != null) {
                        clockwiseLinks.set(leftEdge, previousLeft);
                        counterClockwiseLinks.set(previousLeft, leftEdge);
                    }
                    if (previousRight != null) {
                        counterClockwiseLinks.set(rightEdge, previousRight);
                        clockwiseLinks.set(previousRight, rightEdge);
                    }
                    previousLeft = leftEdge;
                    previousRight = rightEdge;
                    if (firstLeft == null) {
                        firstLeft = previousLeft;
                    }
                    if (firstRight == null) {
                        firstRight = previousRight;
                    }

                    // Both sides of the handle share one unit of capacity
                    Capacity bc = new Capacity(1);
                    bc.addEdge(rightEdge);
                    bc.addEdge(leftEdge);
                    bends.add(bc);
                    handleList.add(bc);
                    // For a bendable edge leaving a Kandinsky node, the orientation chosen earlier
                    // picks the bend target: TWO uses ln, ONE uses rn, ZERO adds no arc, and any
                    // other value throws.
                    if (bendableSet != null &&
                            bendableSet.getBool(currentEdge) && representation.isKandinskyNode(currentEdge.source())
                            ) {
                        Node2 bNode = null;
                        if (anchorByOrientationMap.getInt(currentEdge) == TWO) {
                            bNode = ln;
                        } else if (anchorByOrientationMap.getInt(currentEdge) == ONE) {
                            bNode = rn;
                        } else if (anchorByOrientationMap.getInt(currentEdge) == ZERO) {
                            bNode = null;
                        } else {
                            throw new RuntimeException(
                                    "Cannot assign kandinsky bend !!!!! " +
                                            currentEdge
                            );
                        }
                        // The bend arc starts at the corner node of the edge after the source's
                        // anchor edge, so it is built only when that anchor exists.
                        if (bNode != null && currentEdge != null &&
                                anchorMap.get(
                                        currentEdge.source()) != null) {
                            e = g.createEdge(
                                    (Node2) nodeCornerMap.get(
                                            representation.embedding().nextEdge(
                                                    (Edge) anchorMap.get(
                                                            currentEdge.source()))
                                    ),
                                    bNode);
                            paths.setInt(e, eWeight);
                            bends.add(new Capacity(e, 1));
                            bendEdges.set(currentEdge, e);
                        }

                    }
                }
                handles.add(handleList);
                clockwiseLinks.set(firstLeft, previousLeft);
                counterClockwiseLinks.set(previousLeft, firstLeft);
                counterClockwiseLinks.set(firstRight, previousRight);
                clockwiseLinks.set(previousRight, firstRight);
            }
            cursor.next();
        }
        cursor = graph.nodes();
        while (cursor.ok()) {
            Node2 node1 = cursor.node();
            if (representation.isKandinskyNode(node1)) {
                NodeList2 ll = (NodeList2) bendMap.get(node1);

                PathCursor pc = ll.cursor();
                // lastFW ends as the weight of the last kind-2 chain in the list; if there is
                // none, it keeps its initial value.
                int lastFW = 1073741823;
                while (pc.ok()) {
                    KandinskyChain bc = (KandinskyChain) pc.current();
                    int fw = bc.getWeight().intValue();

                    // Each chain's weight becomes the cost of the angle arc of its second edge.
                    EdgeCursor incidentEdgePath = bc.iterator();
                    incidentEdgePath.next();
                    Edge currentEdge = incidentEdgePath.edge();
                    paths.setInt(
                            (Edge) angleArcs.get(
                                    currentEdge),
                            fw
                    );

                    if (bc.getKind() == 2) {
                        lastFW = fw;
                    }

                    pc.next();

                }
                // Every bend arc recorded for the reverse of one of this node's out-edges is
                // priced at lastFW.
                EdgeCursor incidentEdgePath = node1.outEdges();
                while (incidentEdgePath.ok()) {
                    Edge currentEdge = incidentEdgePath.edge();
                    currentEdge = (Edge)
                            bendEdges.get(
                                    representation.reverse(
                                            currentEdge
                                    )
                            );
                    if (currentEdge != null) {
                        paths.setInt(currentEdge, lastFW);
                    }
                    incidentEdgePath.next();
                }
            }
            cursor.next();
        }

        // Moves the cost of a lone incoming arc onto a free outgoing arc
        for (int i = 0; i < outerNodes.size(); i++) {
            Node2 current = (Node2) outerNodes.get(i);
            // Applies only to outer nodes with at most one incoming and one outgoing arc, where
            // the incoming arc costs more than zero and the outgoing one costs zero; an ln or rn
            // that also received a bend arc has in-degree 2 and is left alone.
            if (current.inDegree() <= 1 &&
                    current.outDegree() <= 1 &&
                    paths.getInt(
                            current.firstInEdge()) > 0
                    &&
                    paths.getInt(
                            current.firstOutEdge()) == 0
                    ) {
                paths.setInt(
                        current.firstOutEdge(),
                        paths.getInt(
                                current.firstInEdge())
                );
                paths.setInt(
                        current.firstInEdge(),
                        ZERO
                );
            }
        }

        graph.disposeEdgeMap(midMap);
        graph.disposeEdgeMap(nodeCornerMap);
        graph.disposeEdgeMap(anchorByOrientationMap);
        // The returned total equals the sum of the capacities of every arc created out of S.
        return totalExtras;
    }


    /**
     * Solves the flow from S to T with the costs and capacities built by planBends and the handle
     * rings, stores arc flows in sizedLocationMap and returns the solver's value. It must run
     * after planBends on the same g, since it reads and then disposes of the arc maps planBends
     * created.
     */
    protected double finalizeLayout(Graph g, int spacing,
                                    EdgeMap paths,
                                    Node2[] exitNodes,
                                    ArrayList bends,
                                    ArrayList handles,
                                    EdgeMap edgeLabels,
                                    NodeIntMap nodeNames) {
        Stopwatch ch = new Stopwatch();
        String end;
        EdgeMap sizedLocationMap = g.createEdgeMap();
        double ar = -1;
        ar = flowSolver.solve(
                g,
                exitNodes[0],
                exitNodes[1],
                paths,
                sizedLocationMap,
                spacing,
                bends, handles, clockwiseLinks, counterClockwiseLinks);
        ch.stop();
        EdgeCursor cursor = graph.edges();
        while (cursor.ok()) {
            Edge currentEdge = cursor.edge();
            Edge mirrorEdge = representation.reverse(
                    cursor.edge());
            StringBuffer label = new StringBuffer();
            Object val = leftArcs.get(
                    currentEdge);
            Object val2 = rightArcs.get(
                    currentEdge);
            // Edges leaving a node without handle structure have no left or right arc, and their
            // flow counts as zero.
            int val3 = val == null ? 0 : sizedLocationMap.getInt(val);
            int val4 = val2 == null ? 0 : sizedLocationMap.getInt(val2);
            // The label takes, in order, the right and left handle flows of this edge, the
            // face-arc flows of the reverse and then of this edge, and finally the left and right
            // handle flows of the reverse, each passed to appendSymbols with its marker.
            appendSymbols(label, val4, '<');
            appendSymbols(label, val3, '>');

            val3 = sizedLocationMap.getInt(
                    faceArcs.get(currentEdge));

            appendSymbols(label,
                    sizedLocationMap.getInt(
                            faceArcs.get(mirrorEdge)), '>');
            appendSymbols(label,
                    val3, '<');

            val = leftArcs.get(
                    mirrorEdge);
            val2 = rightArcs.get(
                    mirrorEdge);
            int val5 = val == null ? 0 : sizedLocationMap.getInt(val);
            int val6 = val2 == null ? 0 : sizedLocationMap.getInt(val2);
            appendSymbols(label,
                    val5, '<');
            appendSymbols(label,
                    val6, '>');


            // labelLength sums every label and is halved after the loop.
            labelLength += label.length();

            end = label.toString();
            edgeLabels.set(currentEdge,
                    end);
            // Bend count is angle-arc flow minus handle flow plus one, so angle flow 2 with handle
            // flow 1 gives 2; handle flow is taken as zero when the edge's target is a dummy or
            // Kandinsky node.
            int val2sized =
                    sizedLocationMap.getInt(
                            angleArcs.get(currentEdge));
            int handleFlow = isFixedNode(
                    currentEdge.target()) ? 0 : sizedLocationMap.getInt(
                    handleArcs.get(
                            currentEdge)
            );
            representation.setBendCount(currentEdge,
                    val2sized -
                            handleFlow + 1);
            cursor.next();
        }

        NodeCursor nodeCursor = graph.nodes();
        while (nodeCursor.ok()) {
            Node2 n = nodeCursor.node();
            if (representation.isKandinskyNode(n)) {

                EdgeCursor ec = n.outEdges();
                while (ec.ok()) {
                    Edge wr = representation.reverse(ec.edge());

                    // For a bendable incoming edge whose bend arc carried flow, that flow is added
                    // to the anchor edge's bend count, and the labels of the edge pair are moved
                    // onto the next edge around the node.
                    if (bendableSet.getBool(wr)) {

                        Edge ecc = (Edge)
                                anchorMap.get(n);
                        Edge bendEdge = (Edge) bendEdges.get(wr);
                        if (bendEdge != null) {
                            int val2sized =
                                    sizedLocationMap.getInt(
                                            bendEdge
                                    );
                            if (val2sized > 0) {
                                representation.setBendCount(ecc,
                                        representation.getBendCount(ecc) + val2sized);
                                Edge mir = representation.reverse(wr);
                                String wrl = (String) edgeLabels.get(wr);
                                String mört = (String) edgeLabels.get(mir);
                                // ere is the out-edge after mir in cyclic order around n; wr's
                                // label is prefixed to ere's label, mir's label is appended to the
                                // label of ere's reverse, and both original labels are then
                                // blanked.
                                EdgeCursor oneAhead = n.outEdgesFrom(mir);
                                oneAhead.cyclicNext();
                                Edge ere = oneAhead.edge();

                                Edge zigze =
                                        representation.reverse(
                                                oneAhead.edge());
                                String erel =
                                        (String) edgeLabels.get(ere);
                                String ölre =
                                        (String) edgeLabels.get(zigze);
                                edgeLabels.set(ere, "" + wrl + erel);
                                edgeLabels.set(zigze, "" + ölre + mört);
                                edgeLabels.set(wr, "");
                                edgeLabels.set(mir, "");
                            }
                        }

                    }
                    ec.next();
                }
            }
            nodeCursor.next();
        }
        labelLength = labelLength / 2;
        // The arc maps are disposed here, so planBends must run again before another
        // finalizeLayout.
        graph.disposeEdgeMap(angleArcs);
        graph.disposeEdgeMap(handleArcs);
        graph.disposeEdgeMap(faceArcs);
        graph.disposeEdgeMap(rightArcs);
        graph.disposeEdgeMap(leftArcs);
        graph.disposeEdgeMap(bendEdges);
        g.disposeEdgeMap(sizedLocationMap);
        return ar;
    }


    /**
     * Dummy and Kandinsky nodes count as fixed: they get no handle rings, and edges ending at them
     * ignore handle flow.
     */
    private boolean isFixedNode(Node2 n) {
        return representation.isDummyNode(n) || representation.isKandinskyNode(n);
    }
}
