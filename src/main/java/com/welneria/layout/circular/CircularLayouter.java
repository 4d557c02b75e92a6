package com.welneria.layout.circular;

import com.welneria.obf.paths.ComponentLabeler;
import com.welneria.obf.paths.ComponentSplitter;
import com.welneria.obf.paths.GraphPaths;
import com.welneria.obf.paths.NodeMarker;
import com.welneria.obf.paths.PathDecomposer;
import com.welneria.obf.paths.TreeAlgorithms;
import com.welneria.layout.orient.AbstractLayouter;
import com.welneria.model.ArcList;
import com.welneria.obf.graph.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.EdgeMap;
import com.welneria.obf.graph.model.Graph;
import com.welneria.model.Node2;
import com.welneria.model.NodeIntMap;
import com.welneria.model.NodeIterator;
import com.welneria.model.NodeList;
import com.welneria.obf.graph.util.GraphPruner;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.util.MapFactory;
import com.welneria.obf.graph.util.NodeGrouper;

import java.util.Comparator;
import java.util.Hashtable;

/**
 * Groups the nodes of a graph into group nodes held by this layouter, links groups by hyperedges
 * that each carry the original edges they stand for, and orders the children of each group around
 * a root group. The node and edge calls made on this object (nodes(), edges(), createNode())
 * therefore act on the group graph, while the graph field holds the original nodes.
 */
class CircularLayouter extends AbstractLayouter
{
    /* Layout mode */
    static final byte MODE_DEFAULT = 0;

    /** Group together nodes that belong to the same block. */
    static final byte MODE_BLOCKS = 1;

    /**
     * Group nodes by the keys of the data provider registered
     * under the data provider key {@link #CUSTOM_GROUPS_KEY}.
     */
    static final byte MODE_CUSTOM_GROUPS = 2;


    /* Data provider key for custom node groups. */
    static final Object CUSTOM_GROUPS_KEY =
	"y.layout.circular.CircularLayouter.CIRCULAR_CUSTOM_GROUPS_DPKEY";

    /* Maps each group node to its members. */
    private NodeIntMap groupMembers;

    /* Maps each group node to the edges inside the group. */
    private NodeIntMap groupEdges;

    /* Record to which group nodes are assigned. */
    private NodeIntMap nodeGroup;

    /* Obtain the node list of a group. */
    private NodeIntMap memberLists;

    /* For creating groups, record node visitation. */
    private NodeIntMap visitedNodes;

    /* Record the edges that correspond to a given edge. */
    private EdgeMap edgeGroup;

    /* The graph whose nodes are grouped. */
    private Graph graph;

    /* Determines relative positions of children. */
    private EdgeMap edgeRank;

    /* Tracks what consecutive edges to a group were added. */
    private Hashtable extraEdges;

    /* Check what kind of grouping is used. */
    byte mode;

    byte unusedMode;

    /* This node will lie at the center of the circle. */
    private Node2 rootNode;

    /* Hides the edges that are not in the spanning tree. */
    private GraphPruner childOrderer;

    /* Allows to edit nodes and find where they are grouped. */
    private NodeGrouper grouper;

    /* Edges of the group graph that are not part of its spanning tree. */
    private ArcList leftoverEdges;


    /**
     * Constructs a new CircularLayouter
     */
    public CircularLayouter(Graph graph)
    {
        this.graph = graph;
        groupMembers = createNodeMap();
        edgeGroup = createEdgeMap();
    }


    /**
     * Returns a list of nodes lying within a Group.
     */
    NodeList getGroupMembers(Node2 group)
    {
        return (NodeList)groupMembers.get(group);
    }


    /**
     * Sets the group members.
     */
    void setGroupMembers(Node2 group, NodeList nl)
    {
        groupMembers.put(group, nl);
    }


    /**
     * For a partition <code>graph</code>, retrieves the list of Nodes inside
     * the Group <code>node</code>.
     */
    NodeList getMemberList(Node2 node)
    {
        return (NodeList)memberLists.get(node);
    }


    /**
     * For a partition <code>graph</code>, computes the list of links within
     * a Group <code>wrapper</code>.
     */
    public void computeGroupEdges()
    {
        if (groupEdges == null) {
            groupEdges = createNodeMap();
        }
        // The array has nodeCount()+1 slots and starts at 0. Group numbers start at 1, so a 0
        // entry means the node has not been claimed by any group handled so far.
        int[] grp = new int[graph.nodeCount() + 1];

        int groupcounter = 1;

        // For each group in graph
        for (NodeIterator nodeIt = nodes(); nodeIt.hasNext();)
        {
            NodeList subNodes = getGroupMembers(nodeIt.node());

            //first add all the group nodes, so that
            // nodes for which the index is equal to groupcounter are nodes in the actual group
            for (NodeIterator it = subNodes.iterator(); it.hasNext();)
            {
                Node2 curNode = it.node();
                // All members are marked before any edge is scanned, so an edge to a member later
                // in the list still counts as internal.
                grp[curNode.index()] = groupcounter;
                it.advance();
            }

            ArcList edgeList = new ArcList();

            for (NodeIterator it = subNodes.iterator(); it.hasNext();)
            {
                Node2 curNode = it.node();

                //the group that the current node is in
                int currentgroup = grp[curNode.index()];

                EdgeCursor ec = curNode.outEdges();
                while (ec.hasNext()) {
                    Edge curEdge = ec.edge();

                    // An out-edge is internal only if its target carries the current group number.
                    // Each edge is seen once, from its source, so it is added at most once.
                    if (grp[curEdge.target().index()] == currentgroup) {
                        edgeList.addEdge(curEdge);
                    }
                    ec.advance();
                }

                it.advance();
            }

            groupEdges.put(nodeIt.node(), edgeList);

            nodeIt.advance();
            groupcounter++;
        }
    }


    /**
     * Builds a graph representing groups according to the partition.
     */
    void buildGroupGraph()
    {
        // Group node -> group members.
        memberLists = createNodeMap();
        // This map is created on the original graph because its keys are original nodes.
        // restoreGraph disposes it.
        visitedNodes = graph.createNodeMap();
        // Create an empty member list for each group node
        for(NodeIterator it = nodes(); it.hasNext();)
        {
            Node2 curNode = it.node();

            // Every group gets its list up front, so getMemberList returns a list for any group
            // reached through nodeGroup.
            memberLists.put(curNode, new NodeList());

            it.advance();
        }

        // Put together the member list and edge list of a group of nodes
        for(EdgeCursor ec = edges(); ec.hasNext();) {
            Edge edge = ec.edge();

            // For each hyperedge, traverse the edges
            ArcList edgeList = getEdgeGroup(edge);

            for(EdgeCursor tec = edgeList.edgeCursor(); tec.hasNext();)
            {
                Edge tEdge = tec.edge();

                Node2 source = tEdge.source();
                Node2 target = tEdge.target();

                // A node can be an end of several carried edges, and the visited mark keeps it to
                // one entry in its group's list. A node whose edges all stay inside its group is
                // never listed here.
                if (!visitedNodes.contains(source)) {

                    // add source
                    NodeList temp = getMemberList((Node2)nodeGroup.get(source));
                    temp.add(source);
                    visitedNodes.set(source, true);
                }

                if (!visitedNodes.contains(target)) {
                    // add target
                    NodeList temp = getMemberList((Node2)nodeGroup.get(target));
                    temp.add(target);
                    visitedNodes.set(target, true);
                }
                tec.advance();
            }
            ec.advance();
        }
    }


    /**
     * For a partition <code>graph</code>, retrieves all edges within
     * the Group <code>wrapper</code>.
     */
    ArcList getNodeEdges(Node2 wrapper)
    {
        return (ArcList)groupEdges.get(wrapper);
    }


    /**
     * For a given edge in the partition graph, returns all edges between
     * the groups.
     */
    ArcList getEdgeGroup(Edge edge)
    {
        return (ArcList)edgeGroup.get(edge);
    }


    /**
     * For a given edge in the partition graph, sets the corresponding
     * edge in the old graph.
     */
    void setEdgeGroup(Edge partEdge, ArcList equivalent)
    {
        edgeGroup.put(partEdge, equivalent);
    }


    /**
     * Groups the nodes according to the given mode and builds the
     * group graph.
     */
    public void layoutWithMode(byte mode)
    {
        // markExtraEdges reads mode later, so it must be set before the grouping steps below run.
        this.mode = mode;

        // Create a node map that will hold the group of each node
        nodeGroup = graph.createNodeMap();

        // A mode value other than these three groups no nodes.
        switch (mode) {
            // Group nodes by the marks assigned by the node marker
            case MODE_DEFAULT: {
                NodeIntMap groupKey = graph.createNodeMap();

                NodeMarker.markNodes(graph, groupKey);
                groupByKey(groupKey);

                graph.disposeNodeMap(groupKey);
                break;
            }

            // Group equal nodes: if any two nodes
            // are in the same block, then they are grouped.
            case MODE_BLOCKS:
                groupBlocks();
                break;

            // Use groups defined by CUSTOM_GROUPS_KEY
            case MODE_CUSTOM_GROUPS:
                groupByKey(
                    graph.getDataProvider(
                        CUSTOM_GROUPS_KEY));
                break;
        }

        // Now turn to children ordering and placement.

        grouper = new NodeGrouper(graph, nodeGroup); // Allows for node regrouping.
        // The order matters. buildGroupGraph needs nodeGroup and the edge groups filled by
        // grouping. markExtraEdges reads those edge groups and the member lists. computeGroupEdges
        // and placeRoot read the member lists.
        buildGroupGraph(); // Create the graph of groups.
        markExtraEdges(); // Disambiguate internode connections.
        computeGroupEdges();
        placeRoot(); // Choose the node on which the circle is built.
    }


    /**
     * Groups nodes according to keys obtained from the provided data provider.
     */
    protected void groupByKey(CostFunction keyFunc)
    {
        // Create the groups.
        assignGroups(keyFunc);
        // This must run after assignGroups, because the edge weights come from the edge groups
        // that assignGroups fills.
        this.assignLeftoverEdges();
    }


    /**
     * For groupByKey: assignment of partition by key.
     */
    void assignGroups(CostFunction keyFunc)
    {
        // Maps keys to node groups.
        Hashtable map = new Hashtable();

        // Build group designators. For each node, check whether a group
        // already exists. If not, then create it.
        for(NodeIterator it = graph.nodes(); it.hasNext();)
        {
            Node2 curNode = it.node();
            Object curObject = keyFunc.get(curNode);

            // If a key is defined for the current node, then assign it to the group of that key
            if(curObject != null)
            {
                // create new groups
                if(!map.containsKey(curObject))
                {
                    Node2 tempNode = createNode();
                    map.put(curObject, tempNode);
                    // Put the node into the partition list of the correct group.
                    NodeList nodes = new NodeList();
                    groupMembers.put(tempNode, nodes);
                    nodes.add(curNode);
                    nodeGroup.put(curNode, tempNode);
                }
                // use existing groups
                else
                {
                    // The value stored under the key is the group node created for it.
                    Object curHashCode = map.get(curObject);
                    NodeList tempNL = (NodeList)groupMembers.get(curHashCode);
                    tempNL.add(curNode);
                    nodeGroup.put(curNode, curHashCode);
                }
            }
            // if no key is defined, then assign the node to its own group
            else
            {
                Node2 tempNode = createNode();
                NodeList nl = new NodeList();
                groupMembers.put(tempNode, nl);
                nl.add(curNode);
                nodeGroup.put(curNode, tempNode);
            }
            it.advance();
        }
        // At this point, "groups" is a representation of the groups,
        // with nodes as groups.
        for(EdgeCursor ec = graph.edges(); ec.hasNext();)
        {
            Edge curEdge = ec.edge();
            Node2 sourceNode = (Node2)nodeGroup.get(curEdge.source());
            Node2 targetNode = (Node2)nodeGroup.get(curEdge.target());

            //if not in the same group, join the groups by a hyperedge
            if(sourceNode != targetNode)
            {
                // An existing hyperedge found by edgeTo is reused, and the original edge is
                // appended to its list.
                Edge hyperEdge = sourceNode.edgeTo(targetNode);
                if(hyperEdge == null)
                {
                    hyperEdge = createEdge(sourceNode, targetNode);
                    ArcList addedArcs = new ArcList();
                    addedArcs.add(curEdge);
                    setEdgeGroup(hyperEdge, addedArcs);
                }
                else{
                    getEdgeGroup(hyperEdge).add(curEdge);
                }
            }
            ec.advance();
        }
    }


    /**
     * Collects the edges of the group graph that are not part of its
     * spanning tree and hides them.
     */
    void assignLeftoverEdges()
    {
        EdgeMap w = createEdgeMap();

        for (EdgeCursor ec = edges(); ec.hasNext();) {
            Edge e = ec.edge();
            int count = getEdgeGroup(e).size();
            // The weight is 1/count², so a hyperedge carrying 1 edge weighs 1.0 and one carrying 3
            // weighs 1/9 (about 0.111). The shortest path tree then prefers hyperedges that stand
            // for many original edges. Count is never 0 here, because assignGroups gives each
            // hyperedge list its first edge when it creates the hyperedge.
            w.setDouble(e, 1.0 / (count * count));
            ec.advance();
        }

        ArcList span = TreeAlgorithms.shortestPathTree(this, w);
        // This array is indexed by edge index, so it relies on group graph edge indices staying
        // below edgeCount().
        boolean[] contained = new boolean[edgeCount()];

        leftoverEdges = new ArcList();
        for (EdgeCursor ec = span.edgeCursor(); ec.hasNext();) {
            contained[ec.edge().index()] = true;
            ec.advance();
        }
        for (EdgeCursor ec = edges(); ec.hasNext();) {
            Edge e = ec.edge();
            if (!contained[e.index()]) {
                leftoverEdges.add(e);
            }
            ec.advance();
        }

        // The pruner hides the leftover edges so the group graph reads as a tree. layoutTree
        // passes the same list to the pruner again.
        childOrderer = new GraphPruner(this);
        childOrderer.removeEdges(leftoverEdges);
        this.assignEdgeRanks(w);
    }


    /**
     * Groups together nodes which belong to the same block.
     */
    void groupBlocks()
    {
        // Find the equivalence classes.
        NodeIntMap index = graph.createNodeMap();
        EdgeMap compNum = MapFactory.createIntEdgeMap(new int[graph.edgeCount()]);
        ArcList[] partition = null;

        int components;

        // Find the blocks
        components = ComponentLabeler.labelComponents(graph, compNum, index);
        partition = ComponentLabeler.splitComponents(graph, compNum, components);

        Hashtable compGroup = new Hashtable();

        // Track which nodes already belong to a group.
        boolean[] belonging = new boolean[graph.nodeCount()];

            // Find the singletons and map them to new group nodes.
            for (NodeIterator nit = graph.nodes(); nit.hasNext();) {
                Node2 curNode = nit.node();
                // Each node present in index gets a group of its own.
                if (index.contains(curNode)) {
                    Node2 group = createNode();

                    NodeList members = new NodeList();
                    members.add(curNode);
                    groupMembers.put(group, members);
                    // compGroup mixes key types. Nodes map to their own group here, and component
                    // lists map to their group further down.
                    compGroup.put(curNode, group);
                    nodeGroup.put(curNode, group);
                }
                nit.advance();
            }

            // Map connected components.
            for (int ctr = 0; ctr < partition.length; ctr++) {
                ArcList comp = partition[ctr];

                // Handle equivalence classes of size 1.
                if (comp.size() == 1) {
                    Edge curEdge = comp.first();
                    // A one-edge component whose two ends are both in index gets no group node.
                    // Its edge becomes a hyperedge between the ends' groups, and the list is left
                    // out of compGroup, so the hyperedge loop below skips it.
                    if (index.contains(curEdge.source()) && index.contains(curEdge.target())) {
                        Edge tEdge = createEdge((Node2)compGroup.get(curEdge.source()),
                            (Node2)compGroup.get(curEdge.target()));

                        ArcList addedEdges = new ArcList();
                        addedEdges.add(curEdge);

                        setEdgeGroup(tEdge, addedEdges);

                        continue;
                    }
                }

                // Non-singletons.
                Node2 group = createNode();
                NodeList members = new NodeList();

                for (EdgeCursor ec = comp.edgeCursor(); ec.hasNext();) {
                    Edge e = ec.edge();
                    Node2 source = e.source();

                    // ...and to which subnetwork each node belongs.
                    if (!belonging[source.index()] && !index.contains(source)) {
                        members.add(source);
                        belonging[source.index()] = true;
                        nodeGroup.put(source, group);
                    }
                    Node2 target = e.target();
                    if (!belonging[target.index()] && !index.contains(target)) {
                        members.add(target);
                        belonging[target.index()] = true;
                        nodeGroup.put(target, group);
                    }
                    ec.advance();
                }

                groupMembers.put(group, members);
                compGroup.put(comp, group);
            }

            // Map edges, with tracking.
            ArcList[] subedgeGroup = new ArcList[graph.numberOfEdges()];
            Node2[] adj = new Node2[2];
            // Create hyperedges...
            for (int ctr = 0; ctr < partition.length; ctr++) {
                ArcList comp = partition[ctr];
                Node2 group = (Node2)compGroup.get(comp);
                if (group == null) {
                    continue;
                }

                // Track which component
                // each edge belongs to.
                // Check later whether a conponent was calculated for that edge
                for (EdgeCursor ec = comp.edgeCursor(); ec.hasNext();) {
                    // Edges are tagged with their component before the scan below, so the
                    // incident-edge test can recognise edges of this component.
                    subedgeGroup[ec.edge().index()] = comp;
                    ec.advance();
                }

                // For each node, map equivalencies with the
                // non-equivalence neighborhood.
                for (EdgeCursor ec = comp.edgeCursor(); ec.hasNext();) {
                    Edge curEdge = ec.edge();
                    adj[0] = curEdge.source();
                    adj[1] = curEdge.target();

                    // Check both end nodes.
                    for (int ctr2 = 0; ctr2 < 2; ctr2++) {
                        Node2 source = adj[ctr2];
                        Node2 sourceGroup = (Node2)compGroup.get(source);

                        // Only ends in index are linked. An end whose group edgeTo already finds
                        // connected to this component's group is skipped.
                        if (index.contains(source) && group.edgeTo(sourceGroup) == null) {
                            ArcList arcList = new ArcList();

                            for (EdgeCursor ec2 = source.incidentEdges(); ec2.hasNext();) {
                                Edge e = ec2.edge();
                                // Edges whose other end is also in index are left out of the list.
                                if (index.contains(e.opposite(source))) {
                                    ec2.advance();

                                    continue;
                                }
                                if (subedgeGroup[e.index()] == comp) {
                                    arcList.add(e);
                                }
                                ec2.advance();
                            }

                            // ...and their corresponding hyperedges.
                            setEdgeGroup(createEdge(group, sourceGroup), arcList);
                        }
                    }
                    ec.advance();
                }
            }
        graph.disposeNodeMap(index);
    }


    /**
     * Marks enough edges so that they form a chain connecting added edges
     * in such way that there is only one added edge between recorded groups.
     */
    void markExtraEdges()
    {
        extraEdges = new Hashtable();

        // Only block mode adds extra edges. In other modes extraEdges stays empty and
        // removeExtraEdges removes nothing.
        if (mode == MODE_BLOCKS) {

            // Keep track of previous order and unify neighborhoods:
            // the idea is that we can eventually introduce artificial
            // edges between all successive neighbors of a given node.
            for (EdgeCursor ec = edges(); ec.hasNext();) {
                Edge edge = ec.edge();
                ArcList equivalents = getEdgeGroup(edge);
                if (equivalents.size() > 1) {
                    // Add artificial extra edges that will help keep order.
                    EdgeCursor lec = equivalents.edgeCursor();
                    // The first member of the target group serves as the shared end, and
                    // opposite() gives the far end of each carried edge.
                    Node2 source = getGroupMembers(edge.target()).first();
                    Node2 previous = lec.edge().opposite(source);
                    lec.advance();
                    while (lec.hasNext()) {
                        Node2 temp = lec.edge().opposite(source);
                        // This chains the far ends in list order. For ends a, b and c, edges a-b
                        // and b-c are added to the original graph unless edgeTo already finds one.
                        // They are recorded so removeExtraEdges can take them out again.
                        if (previous.edgeTo(temp) == null) {
                            edge = graph.createEdge(previous, temp);
                            extraEdges.put(edge, Boolean.TRUE);
                        }
                        previous = temp;
                        lec.advance();
                    }
                }
                ec.advance();
            }
        }
        grouper.setGroupMap(nodeGroup);
    }


    /**
     * Debug helper: logs the nodes and edges of the graph.
     */
    void printGraph()
    {
        Logger2.log("   Nodes " + new NodeList(graph.nodes()));
        Logger2.log("   Edges " + new ArcList(graph.edges()));
    }


    /**
     * Removes the edges added by markExtraEdges.
     */
    void removeExtraEdges()
    {
        for (EdgeCursor ec = graph.edges(); ec.hasNext();) {
            if (extraEdges.containsKey(ec.edge())) {
                graph.removeEdge(ec.edge());
            }
            ec.advance();
        }
    }


    /**
     * Convenience: finds out which of the given arclists is the biggest.
     */
    ArcList largestComponent(
        NodeIntMap index,
        ArcList[] partition)
    {
        // Find out which is the biggest component.
        ArcList largestList = null;
        // Starting at -1 lets even an empty first list win. Ties keep the earliest list, and an
        // empty array returns null.
        int largest = -1;
        for (int ctr = 0; ctr < partition.length; ctr++) {
            ArcList list = partition[ctr];
            if (list.size() > largest) {
                largestList = list;
                largest = list.size();
            }
        }
        return largestList;
    }


    /**
     * Debug helper: logs the groups and edges with their members.
     */
    void printPartition()
    {
        for (NodeIterator nit = nodes(); nit.hasNext();) {
            Node2 node = nit.node();
            Logger2.logNoNewline("node " + node + ", subnodes-> [");
            NodeIterator lit = ((NodeList)groupMembers.get(node)).iterator();
            while (lit.hasNext()) {
                Logger2.logNoNewline(" " + lit.node());
                lit.advance();
            }
            Logger2.log("]");
            nit.advance();
        }
        for (EdgeCursor ec = edges(); ec.hasNext();) {
            Edge edge = ec.edge();
            Logger2.logNoNewline("edge " + edge + ", subedges-> [");
            EdgeCursor lec = getEdgeGroup(edge).edgeCursor();
            while (lec.hasNext()) {
                Logger2.logNoNewline(" " + lec.edge());
                lec.advance();
            }
            Logger2.log("]");
            ec.advance();
        }
    }


    /**
     * Restores graph
     */
    void restoreGraph()
    {
        // Undoes the changes this class made to the original graph: the extra edges, and the two
        // node maps created on it.
        removeExtraEdges();
        graph.disposeNodeMap(nodeGroup);
        graph.disposeNodeMap(visitedNodes);
    }

    /**
     * Find the root in the graph of and store in rootNode
     */
    protected void findRoot()
    {
        // Starting at -1 means the first group is taken even if it is empty. Ties keep the earlier
        // group, and with no groups rootNode becomes null.
        int counter2 = -1;
        Node2 rootNode2 = null;

        for(NodeIterator partIt = nodes(); partIt.hasNext();)
        {
            Node2 n = partIt.node();

            if(getGroupMembers(n).size() > counter2)
            {
                rootNode2 = n;//checking if current wrapped group
                counter2 = getGroupMembers(n).size();
            }
            partIt.advance();
        }
        rootNode = rootNode2;
    }

    /**
     * Returns the root Node
     */
    public Node2 getRootNode() {

        return rootNode;
    }

    /**
     * Finds a root and assigns it to the graph.
     */
    void placeRoot()
    {
        findRoot();
        // This depends on findRoot having just set rootNode.
        PathDecomposer.assignRoot(this, rootNode);
    }


    /**
     * Specialized child order determiner.
     */
    void sortChildren()
    {
        sortEdges(null, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2)
            {
                Edge h1 = (Edge)obj1;
                Edge h2 = (Edge)obj2;
                int rankA = edgeRank.getInt(h1);
                int rankB = edgeRank.getInt(h2);
                // The explicit three-way compare gives ascending rank without the overflow risk of
                // subtracting.
                return rankA > rankB ? 1 : (rankA < rankB ? -1 : 0);
            }

        });
    }


    /**
     * Finds out child order and edge ranks.
     */
    private void layoutTree()
    {
        // Throws IllegalArgumentException unless the group graph is an arborescence.
        if (!PathDecomposer.isArborescence(this)) {
            throw new IllegalArgumentException("Graph must be rooted tree!");
        }

        // Map each node to its parent.
        NodeIntMap partition = this.createNodeMap();
        for (NodeIterator nit = nodes(); nit.hasNext();) {
            Node2 node = nit.node();
            if (node != rootNode) {
                // In a rooted tree each non-root node has exactly one predecessor, its parent. The
                // root is left out of the map.
                partition.put(node, node.predecessors().node());
            }
            nit.advance();
        }

        // Find connected components.
        NodeIntMap compNrs = this.createNodeMap();
        NodeList roots = new NodeList();
        roots.add(rootNode);
        NodeList[] components = ComponentSplitter.split(this, roots, compNrs);
        NodeList shoots = new NodeList(nodes());
        Logger2.log("Now calculating child order:");

        childOrderer.removePending();

        NodeGrouper group = new NodeGrouper(this, partition);

        edgeRank = createEdgeMap();
        NodeIntMap seenAt = createNodeMap();

        // Visit the nodes of each component.
        for (int ctr = 0; ctr < components.length; ctr++) {
            for (NodeIterator nit = components[ctr].iterator();
                nit.hasNext();)
            {
                Node2 curNode = nit.node();
                group.group(curNode);
                Logger2.log("   Visiting node "+curNode);
                Logger2.log("   Current partition ");
                printPartition();
                Logger2.log("-----------------------------------");
                orderComponents(seenAt);
                nit.advance();
            }

        }

        // Restore the map.
        group.end();

        // Restore leftover edges and set ranks.
        childOrderer.removeEdges(leftoverEdges);
        for (NodeIterator nit = nodes(); nit.hasNext();) {
            for (Edge edge = nit.node().firstEdge();
                edge != null;
                edge = edge.nextEdge())
            {
                // An edge's rank is the position seenAt recorded for its target, and sortChildren
                // orders edges by these ranks.
                edgeRank.setInt(
                    edge,
                    seenAt.getInt(edge.target()));
            }
            nit.advance();
        }

        this.disposeNodeMap(seenAt);
    }


    /**
     * Finds out the order of components with respect to their parent.
     */
    private void orderComponents(NodeIntMap seenAt)
    {
        NodeIntMap bssets = this.createNodeMap();

        int components;

        components = ComponentLabeler.labelBlocks(this,bssets);

        Logger2.log("    - Reordering children");
        NodeGrouper group = new NodeGrouper(this, bssets);
        int baseRank = 0;

        for (int ctr = 0; ctr < components; ctr++) {
            group.group(new Integer(ctr));
            Logger2.log("    - Current Component "+ctr);
            printPartition();
            Logger2.log("---------------------------");
            placeFoundPath(seenAt, baseRank);
            // Each component's ranks start after the previous component's range. With
            // numberOfNodes() equal to 5, component 0 starts at 0 and component 1 at 5.
            baseRank += numberOfNodes();
        }

        group.end();
        printPartition();
        this.disposeNodeMap(bssets);

    }


    /**
     * Arranges the components using a heuristic.
     */
    private void placeFoundPath(NodeIntMap seenAt, int row)
    {
        // Place the longest path first, then add each remaining node
        // at the end that is closer to its neighbors on the path.

        // Place the diameter.
        NodeList centers = GraphPaths.pathToNodes(GraphPaths.longestPath(this));
        Logger2.logLevel(3, "      - Found path " + centers);
        NodeList result = new NodeList();

        // Mark when visited.
        boolean[] visited = new boolean[numberOfNodes()];
        // Both arrays are indexed by node index, sized to numberOfNodes().
        int[] indices = new int[numberOfNodes()];
        int ctr = 0;
        for (NodeIterator nit = centers.iterator(); nit.hasNext();) {
            Node2 node = nit.node();
            visited[node.index()] = true;
            indices[node.index()] = ctr;
            nit.advance();
            ctr++;
        }

        // high and low are the next free slots past each end of the path. For a 4-node path at
        // 0..3, high is 4 and low is -1.
        int high = centers.size();
        int low = -1;

        // For each remaining node, find the weight of
        // its edges when connecting at each end.
        for (NodeIterator nit = nodes(); nit.hasNext();) {
            Node2 node = nit.node();
            int headWeight = 0;
            int tailWeight = 0;

            if (visited[node.index()]) {
                nit.advance();
                continue;
            }

            Logger2.logLevel(
                4,
                "      - Augmenting node " + node);

            // Edge weight adds up the distance this edge spans.
            for (NodeIterator nit2 = node.neighbors(); nit2.hasNext();) {
                Node2 neighbor = nit2.node();
                if (visited[neighbor.index()]) {
                    // Each end's weight sums the gaps between a placed neighbour and that end's
                    // free slot. For a path at 0..3 with one neighbour at 1, head weight is
                    // 1-(-1)=2 and tail weight is 4-1=3, so the node goes to the front at -1.
                    // Nodes already added beyond the path ends count too, with their negative or
                    // high positions.
                    headWeight += (indices[neighbor.index()] - low);
                    tailWeight += (high - indices[neighbor.index()]);
                }
                nit2.advance();
            }

            Logger2.log("       + Weight for front is " + headWeight);
            Logger2.log("       + Weight for back is " + tailWeight);

            // Place the node at the end with the smaller weight.
            if (headWeight < tailWeight) {
                indices[node.index()] = low;
                low--;
            } else {
                indices[node.index()] = high;
                high++;
            }

            Logger2.log(
                "       + Set to position "
                    + indices[node.index()]);

            visited[node.index()] = true;
            Logger2.log(
                "       + Free positions at "
                    + low
                    + " and "
                    + high);
            nit.advance();
        }

        // Report:
        for (NodeIterator nit = nodes(); nit.hasNext();) {
            Node2 node = nit.node();
            // After the loop, low is one below the smallest position used, so that position maps
            // to row. For example, if one node was put at -1, low ends at -2 and, with row 0, that
            // node gets 0 and the path start gets 1.
            seenAt.setInt(node, indices[node.index()] - low - 1 + row);
            Logger2.log("      - Current order for " + node + " is " + seenAt.getInt(node));
            nit.advance();
        }
    }

    /**
     * Begins regrouping.
     */
    public void beginGrouping()
    {
        grouper.begin();
    }


    /**
     * Ends regrouping.
     */
    public void endGrouping()
    {
        grouper.end();
    }


    /**
     * Adds a node to the current group.
     */
    public void addToGroup(Node2 node)
    {
        grouper.add(node);
    }


    /**
     * Removes a node from the current group.
     */
    public void removeFromGroup(Node2 node)
    {
        grouper.remove(node);
    }


    /**
     * Allows to determine the group a node is in.
     */
    public Node2 getGroupNode(Node2 node)
    {
        return (Node2)nodeGroup.get(node);
    }

}
