/*
 * Lays out a rooted tree by giving every node a placer, a port assigner and a child order, each
 * read per node from the graph's data providers, with fallbacks held in this object. layoutTree
 * checks the graph, fills the per-layout fields (graph, shape and depth maps, provider maps),
 * turns the traced edges, and applies each placer's step. placeSubtrees then works in three
 * passes: placers top-down, SubtreeShape computation bottom-up, and a top-down shift that adds
 * each parent's offset to its children. Those fields are valid only inside layoutTree, and its
 * finally blocks dispose and clear them. In compact mode, nodes found by NodeFilter are pruned
 * while the tree is placed, tied to the common ancestor of their neighbors, and wrapped around
 * that ancestor's placer as InsetLayoutDecorator; NodeLabelPlacer places them afterwards.
 */
package com.welneria.obf.graph.layout.tree;

import com.welneria.obf.paths.ComponentSplitter;
import com.welneria.obf.paths.PathDecomposer;
import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.DataHolder;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.NotATreeException;
import com.welneria.obf.graph.geom.BorderLine;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.EdgeCosts;
import com.welneria.obf.graph.layout.EdgeLayout;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.LabelLayoutKeys;
import com.welneria.obf.graph.layout.LabelLayoutTranslator;
import com.welneria.layout.orient.Layout;
import com.welneria.layout.orient.LayoutKeys2;
import com.welneria.obf.graph.layout.MutableBounds;
import com.welneria.layout.orient.NodeRecord;
import com.welneria.layout.orient.RouterStage;
import com.welneria.obf.graph.layout.grouping.LabelBoundsProvider;
import com.welneria.obf.graph.layout.grouping.LabelKeys;
import com.welneria.obf.graph.layout.grouping.NodeFilter;
import com.welneria.obf.graph.layout.grouping.NodeLabelFactory;
import com.welneria.obf.graph.layout.grouping.NodeLabelPlacer;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.DataProvider;
import com.welneria.obf.graph.util.DataProviderMap;
import com.welneria.obf.graph.util.GraphPruner;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public
class Ordering extends Layout
{

    /**
     * Keys under which the graph may register per-node placers, port assigners and child
     * comparators. layoutTree wraps each in a DataProviderMap for the length of one layout, and
     * the getters fall back to the defaults below when a node has no entry.
     */
    public static final Object NODE_PLACER_DPKEY = "y.layout.tree.GenericTreeLayouter.NODE_PLACER_DPKEY";
    public static final Object PORT_ASSIGNMENT_DPKEY = "y.layout.tree.GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY";
    public static final Object CHILD_COMPARATOR_DPKEY = "y.layout.tree.GenericTreeLayouter.CHILD_COMPARATOR_DPKEY";
    /**
     * Maps each node to its SubtreeShape; created at the start of a layout and disposed at its
     * end. The second pass of placeSubtrees fills it bottom-up, so a child's shape exists before
     * its parent's is computed.
     */
    private NodeIntMap subtreeShapes;
    /**
     * Handed to each placer in its place call, then read back and cast to byte when the node's
     * shape and edge labels are computed.
     */
    private NodeIntMap nodeDepths;
    /**
     * Spacing handed to the edge label offsets in computeSubtreeShape.
     */
    private double labelSpacing = 2.0;
    /**
     * Turns a node into a fresh SubtreeShape from its current bounds, through createNodeShape.
     * placerMapper instead returns the shape already stored for the node, and both go to every
     * placer's run call.
     */
    private CostFunction shapeMapper;
    private CostFunction placerMapper;
    /**
     * These provider maps exist only inside layoutTree; the getters check for null so that calls
     * made outside a layout use the defaults.
     */
    private DataProviderMap nodePlacers;
    private DataProviderMap portAssignments;
    private DataProviderMap childComparators;
    /**
     * Left and right bend maps per edge, written by restoreBends with the two sides swapped after
     * each reversal.
     */
    private DataProviderMap leftBends;
    private DataProviderMap rightBends;
    /**
     * The graph being laid out; set only after isTreeGraph accepts it, and set back to null when
     * layoutTree ends.
     */
    protected GraphModel graph;
    /**
     * Used by getNodePlacer for childless nodes that have no placer of their own.
     */
    private NodePlacer leafPlacer;
    private NodePlacer defaultPlacer = new TreeEdgeRouter();
    private PortAssigner defaultPortAssigner;
    private java.util.Comparator defaultComparator;
    private boolean nodeLabelsVisible;
    private boolean edgeLabelsVisible = false;
    /**
     * True by default. In compact mode routing is switched off, and grouped graphs have their
     * NodeFilter nodes pruned and handled separately.
     */
    private boolean compact = true;
    /**
     * Maps a common ancestor to the list of pruned group nodes tied to it; subtreeParents holds
     * the reverse mapping. Both exist only during a grouped layout.
     */
    private NodeIntMap subtreeChildren;
    private NodeIntMap subtreeParents;
    /**
     * Set at the start of each layoutTree call: a new NodeFilter when the layout is grouped, null
     * otherwise. decoratePlacer wraps placers only while it is set.
     */
    private NodeFilter navigator;

    /**
     * Both anonymous providers call back into this object, so they see whatever graph and shape
     * map the running layout has set. Routing starts disabled because compact starts true.
     */
    public
    Ordering()
    {

        this.shapeMapper = new DataProvider() {
            public Object get(Object value) {
                Node2 node = (Node2)value;
                return Ordering.this.createNodeShape(node);
            }
        };
        this.placerMapper = new DataProvider() {
            public Object get(Object value) {
                return Ordering.this.getSubtreeShape((Node2)value);
            }
        };
        this.defaultComparator = null;
        this.defaultPortAssigner = new DefaultPortAssigner();
        this.leafPlacer = new DefaultLeafPlacer();
        this.setRoutingEnabled(!this.isCompact());
    }

    public boolean isCompact() {
        return this.compact;
    }

    /**
     * Routing is kept as the opposite of compact, so turning compact off also enables routing.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
        this.setRoutingEnabled(!compact);
    }

    /**
     * Returns false for null. In compact mode, on a graph that NodeFilter.isTreeNode accepts,
     * every node the RouterKeys provider accepts is pruned first, and the check runs on what
     * remains.
     */
    protected boolean isTreeGraph(GraphModel layoutGraph) {
        if(layoutGraph == null) {
            return false;
        } else {
            GraphPruner pruner = null;
            boolean hidGroupNodes = false;
            if(this.compact && NodeFilter.isTreeNode(layoutGraph)) {
                pruner = new GraphPruner(layoutGraph);
                CostFunction groupKeys = layoutGraph.getDataProvider(LabelKeys.RouterKeys);
                NodeIterator nodes = layoutGraph.nodeCursor();

                while(nodes.valid()) {
                    Node2 node = nodes.node();
                    if(groupKeys.accepts(node)) {
                        pruner.removeNode(node);
                        hidGroupNodes = true;
                    }

                    nodes.next();
                }
            }

            // When the graph reports isRooted, the traversal check counts only if some node was
            // pruned above; a rooted graph with nothing pruned gives false here.
            boolean result = (!layoutGraph.isRooted() || hidGroupNodes) && PathDecomposer.isRootedTreeByTraversal(layoutGraph);
            // The pruner's pending step runs after the result is computed and before returning,
            // whatever the result.
            if(pruner != null) {
                pruner.removePending();
            }

            return result;
        }
    }

    /**
     * Starts from the filter root's children and keeps every node the filter counts as in its
     * tree, following children only through such nodes. A node that fails isInTree is dropped
     * along with everything below it.
     */
    private NodeList collectDescendants(NodeFilter filter) {
        NodeList descendants = new NodeList();
        NodeList pending = filter.getChildren(filter.getRoot());

        while(!pending.isEmpty()) {
            Node2 node = pending.poll();
            if(filter.isInTree(node)) {
                descendants.add(node);
                pending.addAll(filter.getChildren(node));
            }
        }

        // The result is sorted before it is returned, so callers see the list's sort order rather
        // than discovery order.
        descendants.sort();
        return descendants;
    }

    /**
     * Checks and lays out the graph, throwing NotATreeException when the tree check fails.
     * Everything set up here is torn down in the two finally blocks, even when placement throws.
     */
    protected void layoutTree(GraphModel layoutGraph) {
        boolean grouped = NodeFilter.isTreeNode(layoutGraph) && this.compact;
        this.navigator = null;
        NodeList groupNodes = null;
        GraphPruner pruner = null;
        // In grouped mode the group nodes are pruned before the tree check, and the same pruner's
        // pending step runs in the outer finally.
        if(grouped) {
            this.navigator = new NodeFilter(layoutGraph);
            groupNodes = this.collectDescendants(this.navigator);
            pruner = new GraphPruner(layoutGraph);
            pruner.removeNodes(groupNodes);
        }

        // A grouped graph that reports isRooted and has group nodes is not laid out at all; only
        // the pruner's pending step runs.
        if(grouped && layoutGraph.isRooted() && !groupNodes.isEmpty()) {
            pruner.removePending();
        } else {
            if(this.isTreeGraph(layoutGraph)) {
                this.graph = layoutGraph;
                // Both node maps are created before the provider maps, and the outer finally
                // disposes them after the provider maps.
                this.subtreeShapes = layoutGraph.createNodeMap();
                this.nodeDepths = layoutGraph.createNodeMap();

                try {
                    this.nodePlacers = DataProviderMap.forNodes(layoutGraph, NODE_PLACER_DPKEY);
                    this.portAssignments = DataProviderMap.forNodes(layoutGraph, PORT_ASSIGNMENT_DPKEY);
                    this.childComparators = DataProviderMap.forNodes(layoutGraph, CHILD_COMPARATOR_DPKEY);
                    this.leftBends = DataProviderMap.forEdges(layoutGraph, LayoutKeys2.LEFT_BENDS_KEY);
                    this.rightBends = DataProviderMap.forEdges(layoutGraph, LayoutKeys2.RIGHT_BENDS_KEY);
                    ArcList bendEdges = this.extractEdgeBends();
                    // Both restoreBends calls are given the same edge list, one before placement
                    // (it turns the edges away from the root) and one in the finally block (it
                    // turns them back).
                    this.restoreBends(bendEdges);

                    try {
                        // The root comes from PathDecomposer.findEndpoint, and every later pass
                        // starts from it.
                        Node2 root = PathDecomposer.findEndpoint(layoutGraph);
                        if(grouped) {
                            // Layers are needed only for the common-ancestor search below, so they
                            // are computed only in grouped mode.
                            NodeIntMap layers = this.computeLayers(layoutGraph, root);
                            this.subtreeChildren = layoutGraph.createNodeMap();
                            this.subtreeParents = layoutGraph.createNodeMap();
                            NodeIterator groupCursor = groupNodes.iterator();

                            while(groupCursor.valid()) {
                                Node2 groupNode = groupCursor.node();
                                NodeList neighbors = this.getNonTreeNeighbors(groupNode, this.navigator);
                                // A group node with no neighbors outside the filter's tree gets no
                                // ancestor and no decorator.
                                if(!neighbors.isEmpty()) {
                                    Node2 ancestor = findCommonAncestor(root, neighbors, layers);
                                    this.subtreeParents.set(groupNode, ancestor);
                                    // Several group nodes can share an ancestor. They are kept in
                                    // encounter order, which decoratePlacer later uses as its
                                    // wrapping order.
                                    if(this.subtreeChildren.get(ancestor) == null) {
                                        NodeList children = new NodeList(groupNode);
                                        this.subtreeChildren.set(ancestor, children);
                                    } else {
                                        ((NodeList)this.subtreeChildren.get(ancestor)).add(groupNode);
                                    }
                                }

                                groupCursor.next();
                            }
                        }

                        // Steps are collected after subtreeChildren is filled, so the placers they
                        // come from are already decorated.
                        List steps = this.collectPostProcessors(root, layoutGraph);
                        // Border insets need the shape provider, so without SHAPE_KEY data the
                        // group insets are not applied.
                        if(grouped && !groupNodes.isEmpty() && layoutGraph.getDataProvider(ShapedLayouter.SHAPE_KEY) != null) {
                            this.applyBorderInsets(groupNodes);
                        }

                        this.placeSubtrees(root);
                        // Edge label positions are made absolute and the steps reverted only after
                        // every subtree has been shifted into place.
                        this.runPostProcessors(layoutGraph, steps);
                    } finally {
                        this.restoreBends(bendEdges);
                        (new EdgeCosts()).apply(layoutGraph);
                    }
                } finally {
                    // In grouped mode the pruner's pending step runs before NodeLabelPlacer places
                    // the graph, using NodeBoundsWrapper around a NodeLabelFactory. The two group
                    // maps are disposed after that.
                    if(grouped) {
                        pruner.removePending();
                        NodeLabelPlacer labelPlacer = new NodeLabelPlacer((CostFunction)null, new NodeBoundsWrapper(new NodeLabelFactory()));
                        labelPlacer.place(layoutGraph);
                        layoutGraph.disposeNodeMap(this.subtreeChildren);
                        layoutGraph.disposeNodeMap(this.subtreeParents);
                    }

                    // All provider maps are disposed and set to null, so getters called outside a
                    // layout fall back to the defaults again.
                    this.portAssignments.dispose();
                    this.portAssignments = null;
                    this.nodePlacers.dispose();
                    this.nodePlacers = null;
                    this.leftBends.dispose();
                    this.leftBends = null;
                    this.rightBends.dispose();
                    this.rightBends = null;
                    this.childComparators.dispose();
                    this.childComparators = null;
                    layoutGraph.disposeNodeMap(this.nodeDepths);
                    layoutGraph.disposeNodeMap(this.subtreeShapes);
                    this.nodeDepths = null;
                    this.subtreeShapes = null;
                    this.graph = null;
                }

            } else {
                // Reached when isTreeGraph rejects the graph, which includes a null graph.
                throw new NotATreeException("Graph is not a tree");
            }
        }
    }

    /**
     * Sums, per member node, the top and bottom insets of every group in which it is an extreme
     * member, then hands these sums to the ShapedLayouter of each shaped node. Does nothing unless
     * both the SHAPE_KEY and INSETS_KEY providers exist.
     */
    private void applyBorderInsets(NodeList groupNodes) {
        CostFunction shapeKeys = this.graph.getDataProvider(ShapedLayouter.SHAPE_KEY);
        CostFunction insetsKeys = this.graph.getDataProvider(LabelKeys.INSETS_KEY);
        if(shapeKeys != null && insetsKeys != null) {
            // Both maps start at zero for every node index, so a node in no group gets zero
            // insets.
            NodeIntMap topInsets = ArrayNodeMaps.fromArray(new int[this.graph.getNodeIndexBound()]);
            NodeIntMap bottomInsets = ArrayNodeMaps.fromArray(new int[this.graph.getNodeIndexBound()]);
            NodeIterator groupCursor = groupNodes.iterator();

            while(groupCursor.valid()) {
                Node2 groupNode = groupCursor.node();
                // A group node without insets adds nothing.
                Insets insets = (Insets)insetsKeys.get(groupNode);
                if(insets != null) {
                    int minPosition = Integer.MAX_VALUE;
                    int maxPosition = Integer.MIN_VALUE;
                    NodeList topNodes = new NodeList();
                    NodeList bottomNodes = new NodeList();
                    NodeIterator memberCursor = this.getNonTreeNeighbors(groupNode, this.navigator).iterator();

                    while(memberCursor.valid()) {
                        Node2 member = memberCursor.node();
                        ShapedLayouter.ShapeBounds shape = (ShapedLayouter.ShapeBounds)shapeKeys.get(member);
                        if(shape != null) {
                            // Ties are kept: every member at the largest position goes into
                            // bottomNodes, and every member at the smallest into topNodes. For
                            // positions 3, 5 and 5, topNodes holds the single node at 3 and
                            // bottomNodes both nodes at 5.
                            if(shape.getPosition() >= maxPosition) {
                                if(shape.getPosition() > maxPosition) {
                                    maxPosition = shape.getPosition();
                                    bottomNodes.clear();
                                }

                                bottomNodes.add(member);
                            }

                            if(shape.getPosition() <= minPosition) {
                                if(shape.getPosition() < minPosition) {
                                    minPosition = shape.getPosition();
                                    topNodes.clear();
                                }

                                topNodes.add(member);
                            }
                        }

                        memberCursor.next();
                    }

                    // Insets add up, so a node that is the top member in two groups with top
                    // insets 4 and 6 gets 10.
                    memberCursor = topNodes.iterator();

                    while(memberCursor.valid()) {
                        Node2 topNode = memberCursor.node();
                        topInsets.setInt(topNode, topInsets.getInt(topNode) + insets.top);
                        memberCursor.next();
                    }

                    memberCursor = bottomNodes.iterator();

                    while(memberCursor.valid()) {
                        Node2 bottomNode = memberCursor.node();
                        bottomInsets.setInt(bottomNode, bottomInsets.getInt(bottomNode) + insets.bottom);
                        memberCursor.next();
                    }
                }

                groupCursor.next();
            }

            // This pass runs over every graph node, not only group members, and skips nodes
            // without a shape entry.
            groupCursor = this.graph.nodeCursor();

            while(groupCursor.valid()) {
                Node2 node = groupCursor.node();
                ShapedLayouter.ShapeBounds shape = (ShapedLayouter.ShapeBounds)shapeKeys.get(node);
                if(shape != null) {
                    NodePlacer placer = this.getNodePlacer(node);
                    // A decorated placer is unwrapped one level, so a ShapedLayouter under a
                    // single decorator is still found.
                    if(placer instanceof InsetLayoutDecorator) {
                        placer = ((InsetLayoutDecorator)placer).getBase();
                    }

                    if(placer instanceof ShapedLayouter) {
                        shape.apply(node, this, ((ShapedLayouter)placer).getLayout(), topInsets.getInt(node), bottomInsets.getInt(node));
                    }
                }

                groupCursor.next();
            }
        }

    }

    /**
     * Gives each node the index of the ComponentSplitter.split group, started from root, that
     * holds it. commonAncestor treats equal numbers as equal depth, and nodes in no group keep 0.
     */
    private NodeIntMap computeLayers(Graph inputGraph, Node2 root) {
        NodeIntMap layers = ArrayNodeMaps.fromArray(new int[inputGraph.getNodeIndexBound()]);
        NodeList[] components = ComponentSplitter.split(inputGraph, new NodeList(root));

        for(int layer = 0; layer < components.length; ++layer) {
            NodeIterator cursor = components[layer].iterator();

            while(cursor.valid()) {
                layers.setInt(cursor.node(), layer);
                cursor.next();
            }
        }

        return layers;
    }

    // Walks both nodes up the tree until they meet, using the layer of each node.
    private static Node2 commonAncestor(Node2 first, Node2 second, NodeIntMap layers) {
        if(first == second) {
            return first;
        } else {
            Node2 ancestor;
            // The second node climbs until its layer is no deeper than the first's, then the first
            // climbs until the layers match. With the first at layer 1 and the second at layer 3,
            // the second climbs twice.
            for(ancestor = first; layers.getInt(ancestor) < layers.getInt(second); second = second.inEdge().source()) {
                ;
            }

            while(layers.getInt(ancestor) > layers.getInt(second)) {
                ancestor = ancestor.inEdge().source();
            }

            // At equal layers both climb in step until they reach the same node, so every node
            // passed below the root must have an in-edge.
            for(; ancestor != second; ancestor = ancestor.inEdge().source()) {
                second = second.inEdge().source();
            }

            return ancestor;
        }
    }

    /**
     * Folds commonAncestor over the list, starting from its first node, which meets itself. Once
     * the result is the root nothing can lower it, so the loop returns early. layoutTree calls
     * this only with a non-empty list.
     */
    private static Node2 findCommonAncestor(Node2 root, NodeList nodes, NodeIntMap layers) {
        Node2 ancestor = nodes.first();
        NodeIterator cursor = nodes.iterator();

        while(cursor.valid()) {
            ancestor = commonAncestor(ancestor, cursor.node(), layers);
            if(ancestor == root) {
                return root;
            }

            cursor.next();
        }

        return ancestor;
    }

    /**
     * Returns, in order, the filter's neighbors of the node that the filter does not count as part
     * of its tree.
     */
    private NodeList getNonTreeNeighbors(Node2 node, NodeFilter filter) {
        NodeList neighbors = filter.getNeighbors(node);
        NodeList result = new NodeList();
        NodeIterator cursor = neighbors.iterator();

        while(cursor.valid()) {
            Node2 neighbor = cursor.node();
            if(!filter.isInTree(neighbor)) {
                result.add(neighbor);
            }

            cursor.next();
        }

        return result;
    }

    /**
     * Makes three passes over the bottom-up order. The first runs from the end, so the root's
     * placer runs before any descendant's. It sorts children when a comparator exists, and calls
     * place only on nodes that have children.
     */
    private void placeSubtrees(Node2 root) {
        Node2[] nodes = this.sortNodesBottomUp(root);

        int index;
        Node2 node;
        for(index = nodes.length - 1; index >= 0; --index) {
            node = nodes[index];
            if(node.childCount() > 0) {
                Comparator comparator = this.getChildComparator(node);
                if(comparator != null) {
                    node.sortChildren(comparator);
                }

                NodePlacer placer = this.getNodePlacer(node);
                placer.place(node, this.nodeDepths);
            }
        }

        // The second pass runs leaves first, so every child's shape is stored before its parent's
        // run needs it through placerMapper.
        for(index = 0; index < nodes.length; ++index) {
            node = nodes[index];
            // Around the computation, each child's offsetX and offsetY become how far the parent's
            // placer moved it: a child at x 10 that ends at x 40 gets offsetX 30.
            this.saveOffsets(node);
            SubtreeShape shape = this.computeSubtreeShape(node);
            this.subtreeShapes.set(node, shape);
            this.restoreOffsets(node);
        }

        // The third pass is top-down again, so when the children read a parent's offset it already
        // includes all its ancestors' moves. A parent at 30 and a child with its own 5 give the
        // child 35.
        for(index = nodes.length - 1; index >= 0; --index) {
            double dx = 0.0D;
            double dy = 0.0D;
            Node2 current = nodes[index];
            if(current != root) {
                SubtreeShape parentShape = this.getSubtreeShape(current.inEdge().source());
                dx = parentShape.offsetX;
                dy = parentShape.offsetY;
            }

            SubtreeShape shape = this.getSubtreeShape(current);
            shape.offsetX += dx;
            shape.offsetY += dy;
            // The shape is translated by the parent's total, while shiftSubtree moves the out-edge
            // points by this node's new total.
            this.shiftSubtree(current, dx, dy);
        }

    }

    /**
     * Visits the tree from the root through out-edges and asks each node's placer for a step. Each
     * step is applied to the three provider maps right away, before the node's children are looked
     * up. So it can change which placer, port assigner or comparator the children and the later
     * passes get.
     */
    private List collectPostProcessors(Node2 root, GraphModel layoutGraph) {
        NodeList2 steps = new NodeList2();
        NodeList2 pending = new NodeList2();
        pending.add(root);

        while(!pending.isEmpty()) {
            Node2 node = (Node2)pending.poll();
            LayoutStep step = this.getNodePlacer(node).createStep(this, layoutGraph, node);
            if(step != null) {
                step.apply(this.nodePlacers.getMap(), this.portAssignments.getMap(), this.childComparators.getMap());
                steps.addLast(step);
            }

            // Targets are enqueued only after the step has been applied.
            for(Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
                pending.add(edge.target());
            }
        }

        return steps;
    }

    /**
     * Edge labels are made absolute first, then the steps are reverted in the order they were
     * collected, root first.
     */
    private void runPostProcessors(GraphModel layoutGraph, List steps) {
        this.applyLabelOffsets(layoutGraph);
        Iterator iterator = steps.iterator();

        while(iterator.hasNext()) {
            LayoutStep step = (LayoutStep)iterator.next();
            if(step != null) {
                step.revert();
            }
        }

    }

    /**
     * Runs only when edge labels are visible and the provider exists. Each label position is taken
     * as relative to the target node's corner and made absolute: a label at (5, -3) on a target at
     * (100, 200) ends at (105, 197).
     */
    private void applyLabelOffsets(GraphModel layoutGraph) {
        if(this.edgeLabelsVisible) {
            CostFunction labelKeys = layoutGraph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
            if(labelKeys != null) {
                EdgeCursor cursor = layoutGraph.edgeCursor();

                while(cursor.valid()) {
                    Edge edge = cursor.edge();
                    Bounds targetBounds = layoutGraph.getNodeBounds(edge.target());
                    NodeRecord[] labels = (NodeRecord[])labelKeys.get(edge);
                    if(labels != null) {
                        for(int index = 0; index < labels.length; ++index) {
                            NodeRecord label = labels[index];
                            double labelX = label.getX();
                            double labelY = label.getY();
                            label.setPosition(labelX + targetBounds.getX(), labelY + targetBounds.getY());
                        }
                    }

                    cursor.next();
                }

            }
        }
    }

    /**
     * Records each child's current position in its offset fields. restoreOffsets turns these into
     * the move made in between, so the two calls must bracket exactly one shape computation.
     */
    private void saveOffsets(Node2 node) {
        for(Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            SubtreeShape shape = this.getSubtreeShape(edge.target());
            shape.offsetX = shape.getOffsetX();
            shape.offsetY = shape.getOffsetY();
        }

    }

    /**
     * New position minus the saved one; a child that did not move gets zero.
     */
    private void restoreOffsets(Node2 node) {
        for(Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            SubtreeShape shape = this.getSubtreeShape(edge.target());
            shape.offsetX = shape.getOffsetX() - shape.offsetX;
            shape.offsetY = shape.getOffsetY() - shape.offsetY;
        }

    }

    /**
     * Null for a node whose shape has not been computed yet in this layout.
     */
    protected SubtreeShape getSubtreeShape(Node2 node) {
        return (SubtreeShape)this.subtreeShapes.get(node);
    }

    /**
     * Moves only this node's shape and its out-edges' points; each descendant moves in its own
     * turn of the third pass of placeSubtrees.
     */
    private void shiftSubtree(Node2 node, double dx, double dy) {
        SubtreeShape shape = this.getSubtreeShape(node);
        shape.translate(dx, dy);

        for(Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            EdgeLayout edgeLayout = this.graph.getEdgeLayout(edge);

            for(int index = 0; index < edgeLayout.pointCount(); ++index) {
                Point3 point = edgeLayout.getPoint(index);
                edgeLayout.setPoint(index, point.x + shape.offsetX, point.y + shape.offsetY);
            }
        }

    }

    /**
     * Ports are assigned before the placer runs, so the run works with the ports just assigned.
     * Returns the placer's shape, with edge label offsets added when edge labels are visible.
     */
    protected SubtreeShape computeSubtreeShape(Node2 node) {
        PortAssigner portAssigner = this.getPortAssignment(node);
        NodePlacer placer = this.getNodePlacer(node);
        portAssigner.assignPorts(this.graph, node);
        SubtreeShape shape = placer.run(this.shapeMapper, this.placerMapper, this.graph, node, (byte)this.nodeDepths.getInt(node));
        if(this.isEdgeLabelsVisible()) {
            LabelOffsetApplier applier = new LabelOffsetApplier(node, this.graph);
            applier.applyEdgeLabels(shape, (byte)this.nodeDepths.getInt(node), this.labelSpacing);
        }

        return shape;
    }

    /**
     * Returns the node's assigner from the provider map, or the default. Outside a layout the map
     * is null and the default is returned.
     */
    protected PortAssigner getPortAssignment(Node2 node) {
        if(this.portAssignments != null) {
            PortAssigner portAssigner = (PortAssigner)this.portAssignments.get(node);
            if(portAssigner != null) {
                return portAssigner;
            }
        }

        return this.defaultPortAssigner;
    }

    /**
     * Same lookup for comparators. The default is null unless set, and a null result makes
     * placeSubtrees keep the current child order.
     */
    protected java.util.Comparator getChildComparator(Node2 node) {
        if(this.childComparators != null) {
            java.util.Comparator comparator = (java.util.Comparator)this.childComparators.get(node);
            if(comparator != null) {
                return comparator;
            }
        }

        return this.defaultComparator;
    }

    /**
     * Every result passes through decoratePlacer, whether it came from the map, defaultPlacer or
     * leafPlacer.
     */
    protected NodePlacer getNodePlacer(Node2 node) {
        NodePlacer placer = null;
        if(this.nodePlacers != null) {
            placer = (NodePlacer)this.nodePlacers.get(node);
        }

        if(placer != null) {
            return this.decoratePlacer(node, placer);
        } else {
            // A node with children with no placer of its own gets defaultPlacer, and a childless node
            // gets leafPlacer.
            return node.childCount() > 0?this.decoratePlacer(node, this.defaultPlacer):this.decoratePlacer(node, this.leafPlacer);
        }
    }

    /**
     * Wraps the placer once per group node tied to this node, each new decorator around the
     * previous one. With group nodes g1 then g2, the result is a decorator for g2 around one for
     * g1 around the placer. Without a navigator or an entry for this node, the placer is returned
     * as is.
     */
    private NodePlacer decoratePlacer(Node2 node, NodePlacer placer) {
        if(this.navigator != null && this.subtreeChildren != null && this.subtreeChildren.get(node) != null) {
            CostFunction insetsKeys = this.graph.getDataProvider(LabelKeys.INSETS_KEY);
            NodeList groupNodes = (NodeList)this.subtreeChildren.get(node);
            InsetLayoutDecorator decorator = null;
            NodeIterator cursor = groupNodes.iterator();

            while(cursor.valid()) {
                Node2 groupNode = cursor.node();
                // Insets are null when the graph has no INSETS_KEY provider.
                Insets insets = insetsKeys == null?null:(Insets)insetsKeys.get(groupNode);
                NodeList neighbors = this.navigator.getNeighbors(groupNode);
                if(decorator == null) {
                    decorator = new InsetLayoutDecorator(placer, groupNode, neighbors, this.subtreeShapes, this.subtreeParents, insets);
                } else {
                    decorator = new InsetLayoutDecorator(decorator, groupNode, neighbors, this.subtreeShapes, this.subtreeParents, insets);
                }

                cursor.next();
            }

            return decorator;
        } else {
            return placer;
        }
    }

    /**
     * Builds a shape from the node's own bounds and is reached through shapeMapper. Node label
     * offsets are added only when node labels are visible.
     */
    protected SubtreeShape createNodeShape(Node2 node) {
        Bounds bounds = this.graph.getNodeBounds(node);
        SubtreeShape shape = new SubtreeShape(node, bounds);
        if(this.nodeLabelsVisible) {
            LabelOffsetApplier applier = new LabelOffsetApplier(node, this.graph);
            applier.applyNodeLabels(shape);
        }

        return shape;
    }

    // Orders the nodes so that each node comes after all of its children.
    protected Node2[] sortNodesBottomUp(Node2 root) {
        ArrayList pending = new ArrayList(this.graph.getNodeCount());
        int[] openChildren = new int[this.graph.getNodeCount()];
        Node2[] nodes = this.graph.getNodeArray();

        int index;
        // Leaves go on the stack first; openChildren counts each node's children that have not
        // been emitted yet.
        for(index = 0; index < nodes.length; ++index) {
            int childCount = nodes[index].childCount();
            openChildren[index] = childCount;
            if(childCount == 0) {
                pending.add(nodes[index]);
            }
        }

        index = 0;
        // A node is pushed once its last child has been emitted, so it always lands after all of
        // them. The stack is taken from the end, so siblings come out last-in first.
        while(!pending.isEmpty()) {
            Node2 current = (Node2)pending.remove(pending.size() - 1);
            if(current != root) {
                Node2 parent = current.inEdge().source();
                // The root has no in-edge, so it is the only node that does not release a parent.
                --openChildren[parent.index()];
                if(openChildren[parent.index()] == 0) {
                    pending.add(parent);
                }
            }

            nodes[index++] = current;
        }

        // Emitting fewer nodes than the graph holds, as when some node's children are never all
        // emitted, ends in a RuntimeException.
        if(index != this.graph.getNodeCount()) {
            throw new RuntimeException("Not all nodes found!");
        } else {
            return nodes;
        }
    }

    /**
     * Returns the edges traced by PathDecomposer.traceLongestPath; layoutTree passes this same
     * list to restoreBends twice.
     */
    protected ArcList extractEdgeBends() {
        ArcList edges = PathDecomposer.traceLongestPath(this.graph);

        for(EdgeCursor cursor = edges.cursor(); cursor.valid(); cursor.next()) {
            // traceLongestPath turned the traced edges away from the root; they are turned back
            // here, and the caller turns them through restoreBends.
            this.graph.reverseEdge(cursor.edge());
        }

        return edges;
    }

    /**
     * Both getters need the provider maps, so they work only inside layoutTree.
     */
    protected DataHolder getLeftBendMap() {
        return (Adjacency)this.leftBends.getDataHolder();
    }

    protected DataHolder getRightBendMap() {
        return (Adjacency)this.rightBends.getDataHolder();
    }

    /**
     * For each listed edge, bends are cleared, the current left and right bends are read, the edge
     * is reversed, and the two are stored under the opposite side. Reversing a path swaps its left
     * and right sides, which is why the swap follows the reversal.
     */
    protected void restoreBends(ArcList edges) {
        for(ListCell cell = edges.first(); cell != null; cell = cell.next()) {
            Edge edge = (Edge)cell.info();
            BendUtil.clear(this.graph.getEdgeGeometry(edge));
            BendFactory leftBend = BendFactory.getLeftBends(this.graph, edge);
            BendFactory rightBend = BendFactory.getRightBends(this.graph, edge);
            this.graph.reverseEdge(edge);
            this.getLeftBendMap().set(edge, rightBend);
            this.getRightBendMap().set(edge, leftBend);
        }

    }

    public NodePlacer getLeafPlacer() {
        return this.leafPlacer;
    }

    public void setLeafPlacer(NodePlacer placer) {
        this.leafPlacer = placer;
    }

    public NodePlacer getDefaultPlacer() {
        return this.defaultPlacer;
    }

    public void setDefaultPlacer(NodePlacer placer) {
        this.defaultPlacer = placer;
    }

    public PortAssigner getDefaultPortAssigner() {
        return this.defaultPortAssigner;
    }

    public void setDefaultPortAssigner(PortAssigner portAssigner) {
        this.defaultPortAssigner = portAssigner;
    }

    public java.util.Comparator getDefaultComparator() {
        return this.defaultComparator;
    }

    public void setDefaultComparator(java.util.Comparator comparator) {
        this.defaultComparator = comparator;
    }

    /**
     * Each change rebuilds the label setup through updateLabelTranslator.
     */
    public void setNodeLabelsVisible(boolean visible) {
        this.nodeLabelsVisible = visible;
        this.updateLabelTranslator();
    }

    /**
     * With both label kinds off, label handling is switched off. Otherwise a new
     * LabelLayoutTranslator is installed on every call and set from both flags; if the stage read
     * back is not a LabelLayoutTranslator, an IllegalStateException is thrown.
     */
    private void updateLabelTranslator() {
        if(!this.edgeLabelsVisible && !this.nodeLabelsVisible) {
            this.setLabelEnabled(false);
        } else {
            this.setRouterStage(new LabelLayoutTranslator());
            RouterStage stage = this.getRouterStage();
            if(stage instanceof LabelLayoutTranslator) {
                ((LabelLayoutTranslator)stage).setEdgeLabelsDecoupled(this.edgeLabelsVisible);
                ((LabelLayoutTranslator)stage).setEdgeLabelsVisible(this.edgeLabelsVisible);
                ((LabelLayoutTranslator)stage).setNodeLabelsVisible(this.nodeLabelsVisible);
                this.setLabelEnabled(true);
            } else {
                throw new IllegalStateException("No LabelLayoutTranslator registered");
            }
        }
    }

    public boolean isNodeLabelsVisible() {
        return this.nodeLabelsVisible;
    }

    public boolean isEdgeLabelsVisible() {
        return this.edgeLabelsVisible;
    }

    public void setEdgeLabelsVisible(boolean visible) {
        this.edgeLabelsVisible = visible;
        this.updateLabelTranslator();
    }

    public static final class SubtreeShape
    {
        /**
         * Bit flags; the constructor sets FLAG_TOP and transformed copies the value.
         */
        public static final byte FLAG_TOP = 1;
        public static final byte FLAG_RIGHT = 2;
        public static final byte FLAG_BOTTOM = 4;
        public static final byte FLAG_LEFT = 8;
        private BorderLine[] borderLines = new BorderLine[4];
        /**
         * Package-private scratch used by Ordering: first the saved position during shape
         * computation, then the move, then the accumulated move in placeSubtrees.
         */
        double offsetX;
        double offsetY;
        /**
         * Position of the shape's corner. translate moves it, and it is the origin for bends and
         * the bend offset.
         */
        private double x;
        private double y;
        private List bends;
        private double bendOffsetX;
        private double bendOffsetY;
        private byte flags;
        private Node2 node;
        private Bounds nodeSpec;

        /**
         * A non-positive width or height becomes 1, and the corner moves back by 0.5 so the node
         * stays centred: width 0 at x 10 becomes width 1, from 9.5 to 10.5.
         */
        SubtreeShape(Node2 node, Bounds nodeSpec)
        {

            this.node = node;
            this.nodeSpec = nodeSpec;
            this.x = nodeSpec.getX();
            this.y = nodeSpec.getY();
            double width = nodeSpec.getWidth();
            if(width <= 0.0D) {
                width = 1.0D;
                this.x -= 0.5D;
            }

            double height = nodeSpec.getHeight();
            if(height <= 0.0D) {
                height = 1.0D;
                this.y -= 0.5D;
            }

            this.borderLines[0] = new BorderLine(0.0D, width, 0.0D);
            this.borderLines[0].setX(this.x);
            this.borderLines[0].setY(this.y);
            this.borderLines[2] = new BorderLine(0.0D, width, 0.0D);
            this.borderLines[2].setX(this.x);
            this.borderLines[2].setY(this.y + height);
            // The right and left lines take y as their first coordinate and x as their second, the
            // swap the other methods keep.
            this.borderLines[1] = new BorderLine(0.0D, height, 0.0D);
            this.borderLines[1].setX(this.y);
            this.borderLines[1].setY(this.x + width);
            this.borderLines[3] = new BorderLine(0.0D, height, 0.0D);
            this.borderLines[3].setX(this.y);
            this.borderLines[3].setY(this.x);
            // The bend offset is the in-edge's end offset plus half the node size, relative to the
            // corner; a root gets zero.
            if(node.inDegree() > 0) {
                Point3 endOffset = ((GraphModel)node.graph()).getEdgeEndOffset(node.inEdge());
                this.bendOffsetX = endOffset.x + width * 0.5D;
                this.bendOffsetY = endOffset.y + height * 0.5D;
            } else {
                this.bendOffsetX = 0.0D;
                this.bendOffsetY = 0.0D;
            }

            this.flags = 1;
        }

        /**
         * Builds a new rectangle on each call from the node bounds' current values.
         */
        public Rectangle2D.Double getNodeBounds() {
            return new Rectangle2D.Double(this.nodeSpec.getX(), this.nodeSpec.getY(), this.nodeSpec.getWidth(), this.nodeSpec.getHeight());
        }

        public Rectangle2D getBounds2D() {
            double left = this.getLeft();
            double top = this.getTop();
            return new Rectangle2D.Double(left, top, this.getRight() - left, this.getBottom() - top);
        }

        /**
         * Takes the last bend, or the bend offset when there are no bends, in absolute
         * coordinates.
         */
        public double getMaxBendX() {
            return this.bends == null?this.bendOffsetX + this.x:((Point3)this.bends.get(this.bends.size() - 1)).x + this.x;
        }

        public double getMaxBendY() {
            return this.bends == null?this.bendOffsetY + this.y:((Point3)this.bends.get(this.bends.size() - 1)).y + this.y;
        }

        /**
         * Chains segments from the bend offset through every bend in order and widens the border
         * lines for each one; does nothing when there are no bends.
         */
        public void recalculateBorderLines() {
            if(this.bends != null) {
                double startX = this.bendOffsetX + this.x;
                double startY = this.bendOffsetY + this.y;

                for(int index = 0; index < this.bends.size(); ++index) {
                    Point3 bend = (Point3)this.bends.get(index);
                    this.setSegmentLines(startX, startY, bend.x + this.x, bend.y + this.y);
                    startX = bend.x + this.x;
                    startY = bend.y + this.y;
                }
            }

        }

        /**
         * Stored relative to the current corner: with x at 100, a bend at 130 is kept as 30 and
         * moves with later translations.
         */
        public void addBend(double bendX, double bendY) {
            if(this.bends == null) {
                this.bends = new ArrayList(8);
            }

            this.bends.add(new Point3(bendX - this.x, bendY - this.y));
        }

        /**
         * Follows the edge in absolute coordinates, from the source point through each layout
         * point to the target point, and widens the lines for every segment.
         */
        public void addEdgeBorderLines(GraphModel layoutGraph, Edge edge) {
            EdgeLayout edgeLayout = layoutGraph.getEdgeLayout(edge);
            Point3 point = layoutGraph.getSourcePoint(edge);
            double startX = point.x;
            double startY = point.y;

            int index;
            for(index = 0; index < edgeLayout.pointCount(); ++index) {
                Point3 bend = edgeLayout.getPoint(index);
                this.setSegmentLines(startX, startY, bend.x, bend.y);
                startX = bend.x;
                startY = bend.y;
            }

            point = layoutGraph.getTargetPoint(edge);
            this.setSegmentLines(startX, startY, point.x, point.y);
        }

        /**
         * Appends the bends last to first in absolute coordinates, so the edge gets them in the
         * reverse of the order addBend received them.
         */
        public void pushBends(EdgeLayout edgeLayout) {
            if(this.bends != null) {
                for(int index = this.bends.size() - 1; index >= 0; --index) {
                    Point3 bend = (Point3)this.bends.get(index);
                    edgeLayout.addPoint(bend.x + this.x, bend.y + this.y);
                }
            }

        }

        public byte getFlags() {
            return this.flags;
        }

        public void setSegmentLines(double x1, double y1, double x2, double y2) {
            double minX = Math.min(x1, x2);
            double minY = Math.min(y1, y2);
            double maxX = Math.max(x1, x2);
            double maxY = Math.max(y1, y2);
            if(x1 != x2) {
                if(y1 != y2) {
                    this.borderLines[0].setHorizontal(minX, maxX, minY);
                    this.borderLines[1].setVertical(minY, maxY, maxX);
                    this.borderLines[2].setVertical(minX, maxX, maxY);
                    this.borderLines[3].setHorizontal(minY, maxY, minX);
                } else {
                    this.borderLines[0].setHorizontal(minX, maxX, minY);
                    this.borderLines[1].setVertical(minY - 0.5D, maxY + 0.5D, maxX);
                    this.borderLines[2].setVertical(minX, maxX, maxY);
                    this.borderLines[3].setHorizontal(minY - 0.5D, maxY + 0.5D, minX);
                }
            } else if(y1 != y2) {
                this.borderLines[0].setHorizontal(minX - 0.5D, maxX + 0.5D, minY);
                this.borderLines[1].setVertical(minY, maxY, maxX);
                this.borderLines[2].setVertical(minX - 0.5D, maxX + 0.5D, maxY);
                this.borderLines[3].setHorizontal(minY, maxY, minX);
            } else {
                this.borderLines[0].setHorizontal(minX - 0.5D, maxX + 0.5D, minY);
                this.borderLines[1].setVertical(minY - 0.5D, maxY + 0.5D, maxX);
                this.borderLines[2].setVertical(minX - 0.5D, maxX + 0.5D, maxY);
                this.borderLines[3].setHorizontal(minY - 0.5D, maxY + 0.5D, minX);
            }

        }

        /**
         * Puts the four lines on the rectangle's sides: x ranges go to top and bottom, y ranges to
         * right and left.
         */
        public void setRectangleLines(double rectX, double rectY, double width, double height) {
            BorderLine top = this.getBorderLine(0);
            BorderLine right = this.getBorderLine(1);
            BorderLine bottom = this.getBorderLine(2);
            BorderLine left = this.getBorderLine(3);
            top.setHorizontal(rectX, rectX + width, rectY);
            bottom.setVertical(rectX, rectX + width, rectY + height);
            right.setVertical(rectY, rectY + height, rectX + width);
            left.setHorizontal(rectY, rectY + height, rectX);
        }

        public void copyBorderLines(SubtreeShape other) {
            this.borderLines[0].copyFrom(other.borderLines[0]);
            this.borderLines[1].copyFromSwapped(other.borderLines[1]);
            this.borderLines[2].copyFromSwapped(other.borderLines[2]);
            this.borderLines[3].copyFrom(other.borderLines[3]);
        }

        /**
         * Each of the four extremes combines three lines, because a line's extent can reach beyond
         * its own side. getBounds2D is built from these four values.
         */
        public double getLeft() {
            return Math.min(this.borderLines[0].getMin(), Math.min(this.borderLines[2].getMin(), this.borderLines[3].getStart()));
        }

        public double getTop() {
            return Math.min(this.borderLines[0].getStart(), Math.min(this.borderLines[1].getMin(), this.borderLines[3].getMin()));
        }

        public double getRight() {
            return Math.max(this.borderLines[0].getMax(), Math.max(this.borderLines[2].getMax(), this.borderLines[1].getEnd()));
        }

        public double getBottom() {
            return Math.max(this.borderLines[1].getMax(), Math.max(this.borderLines[2].getEnd(), this.borderLines[3].getMax()));
        }

        public BorderLine getBorderLine(int index) {
            return this.borderLines[index];
        }

        public void translate(double dx, double dy) {
            this.borderLines[0].setX(dx);
            this.borderLines[0].setY(dy);
            this.borderLines[1].setX(dy);
            this.borderLines[1].setY(dx);
            this.borderLines[2].setX(dx);
            this.borderLines[2].setY(dy);
            this.borderLines[3].setX(dy);
            this.borderLines[3].setY(dx);
            this.x += dx;
            this.y += dy;
            this.nodeSpec.setLocation(this.nodeSpec.getX() + dx, this.nodeSpec.getY() + dy);
        }

        public double getOffsetX() {
            return this.x;
        }

        public double getOffsetY() {
            return this.y;
        }

        /**
         * Copies the flags; transformTo then overwrites size, corner, bend offset, lines and bends
         * on the new shape.
         */
        public SubtreeShape transformed(Layouter.Config config) {
            SubtreeShape result = new SubtreeShape(this.node, new MutableBounds());
            result.flags = this.flags;
            this.transformTo(result, config);
            return result;
        }

        /**
         * Size, corner, bend offset and every bend go through config. Each line is reoriented from
         * the signs of the inverse's columns and stored at the index that corner(index) maps to,
         * so sides change slots when the orientation turns.
         */
        public void transformTo(SubtreeShape target, Layouter.Config config) {
            Layouter.Vector size = Layouter.Vector.of(this.nodeSpec.getWidth(), this.nodeSpec.getHeight()).transform(config);
            target.nodeSpec.setSize(size.get(0), size.get(1));
            Layouter.Vector location = Layouter.Vector.of(this.x, this.y).transform(config);
            target.x = location.get(0);
            target.y = location.get(1);
            target.nodeSpec.setLocation(location.get(0), location.get(1));
            Layouter.Vector bendOffset = Layouter.Vector.of(this.bendOffsetX, this.bendOffsetY).transform(config);
            target.bendOffsetX = bendOffset.get(0);
            target.bendOffsetY = bendOffset.get(1);
            BorderLine[] lines = new BorderLine[4];

            for(int index = 0; index < this.borderLines.length; ++index) {
                BorderLine line = this.borderLines[index];
                Layouter.Config inverse = config.inverse();
                BorderLine oriented;
                if(index != 0 && index != 2) {
                    Layouter.Vector firstColumn = inverse.getColumn(0);
                    Layouter.Vector secondColumn = inverse.getColumn(1);
                    oriented = line.orient(firstColumn.getComponent() < 0.0D, secondColumn.getComponent() < 0.0D);
                } else {
                    Layouter.Vector firstColumn = inverse.getColumn(0);
                    oriented = line.orient(inverse.getColumn(1).getComponent() < 0.0D, firstColumn.getComponent() < 0.0D);
                }

                lines[Layouter.Vector.corner(index).transform(config).getIndex()] = oriented;
            }

            target.borderLines = lines;
            // Without bends, the target keeps whatever bend list it already had.
            if(this.bends != null) {
                ArrayList transformedBends = new ArrayList();
                Iterator iterator = this.bends.iterator();

                while(iterator.hasNext()) {
                    Point3 bend = (Point3)iterator.next();
                    Layouter.Vector transformedBend = Layouter.Vector.fromPoint(bend).transform(config);
                    transformedBends.add(new Point3(transformedBend.get(0), transformedBend.get(1)));
                }

                target.bends = transformedBends;
            }

        }

        Node2 getNode() {
            return this.node;
        }

        Bounds getNodeSpec() {
            return this.nodeSpec;
        }

        public String toString() {
            return "SubtreeShape{x=" + this.x + ", y=" + this.y + ", dx=" + this.offsetX + ", dy=" + this.offsetY + ", borderLines=" + (this.borderLines == null?null:Arrays.asList(this.borderLines)) + "}";
        }

    }

    // Centers the bounds of nodes without children on the node itself.
    private static final class NodeBoundsWrapper implements LabelBoundsProvider {
        private final LabelBoundsProvider delegate;

        public NodeBoundsWrapper(LabelBoundsProvider delegate) {
            this.delegate = delegate;
        }

        /**
         * For a node with an empty child list, the delegate's rectangle keeps its size but is
         * recentred on the node's centre: a 20 by 10 rectangle on a node centred at (50, 50) gets
         * corner (40, 45). Other nodes get the delegate's result unchanged.
         */
        public Rectangle2D getNodeBounds(GraphModel layoutGraph, Node2 node, NodeList children) {
            if(children.isEmpty()) {
                Rectangle2D bounds = this.delegate.getNodeBounds(layoutGraph, node, children);
                double centerX = layoutGraph.getCenterX(node);
                double centerY = layoutGraph.getCenterY(node);
                bounds.setFrame(centerX - bounds.getWidth() * 0.5D, centerY - bounds.getHeight() * 0.5D, bounds.getWidth(), bounds.getHeight());
                return bounds;
            } else {
                return this.delegate.getNodeBounds(layoutGraph, node, children);
            }
        }
    }
}
