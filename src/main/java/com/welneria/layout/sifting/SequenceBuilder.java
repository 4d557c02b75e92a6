/*
 * Builds a tree of clusters for a grouped graph, with this builder as the root, and keeps layout
 * nodes attached to the right cluster as the layout changes. The constructor turns each group node
 * that has children into a Cluster and attaches every node to the cluster its target key names.
 * rebuild then records each cluster's layer span. assignSequences, routeEdges and resolveNodes
 * read those spans to pick a cluster for chain nodes and edge ends, and write it both as the
 * node's slot target and as a cluster member. collectMembers fills the per-layer member lists that
 * propagateAll reads.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.grouping.LabelKeys;
import com.welneria.obf.graph.layout.grouping.NodeFilter;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the cluster tree of the grouped graph and assigns the layout nodes
 * to their clusters.
 */
class SequenceBuilder extends Cluster {
    GraphModel graph;
    Analysis labels;
    /**
     * Maps each group node to its Cluster, with the null key mapped to this root; it is filled
     * only when the constructor gets all three key providers.
     */
    NodeIntMap tree;
    /**
     * Every cluster built, with this root first; a size of one means the graph had no group node
     * with children.
     */
    ArrayList clusters;
    Graph constraints;
    /**
     * Cleared when a key provider is missing or no group cluster was made; callers read it through
     * isValid.
     */
    boolean valid = true;

    SequenceBuilder(ClusterRoot root, GraphModel graph, Analysis labels) {
        super(root, null);
        this.graph = graph;
        this.labels = labels;
        this.clusters = new ArrayList();
        CostFunction keys = graph.getDataProvider(LabelKeys.RouterKeys);
        CostFunction sourceKeys = graph.getDataProvider(LabelKeys.NODE_KEY);
        CostFunction targetKeys = graph.getDataProvider(LabelKeys.TARGET_KEY);
        // Returning here leaves tree null and clusters empty, so isValid must be checked before
        // any other method is used.
        if (keys == null || sourceKeys == null || targetKeys == null) {
            valid = false;
            return;
        }
        tree = ArrayNodeMaps.create();
        NodeFilter predicate = new NodeFilter(graph);
        // Maps each node's source key to its Cluster when the node is a group with children, and
        // otherwise to the node itself; the third loop resolves target keys through it.
        HashMap<Object, Object> zoom = new HashMap<>();
        this.clusters.add(this);
        tree.put(null, this);
        NodeIterator nodes0 = graph.nodes();
        while (nodes0.hasNext()) {
            Node2 node = nodes0.node();
            Object key = sourceKeys.wrap(node);
            if (predicate.matches(node) && !predicate.childrenOf(node).isEmpty()) {
                Cluster group = new Cluster(root, node);
                zoom.put(key, group);
                this.clusters.add(group);
                tree.put(node, group);
            } else {
                zoom.put(key, node);
            }
            nodes0.next();
        }
        Object openKey = null;
        for (NodeIterator nodes = graph.nodes(); nodes.hasNext(); nodes.next()) {
            Object key = targetKeys.wrap(nodes.node());
            if (zoom.containsKey(key)) {
                continue;
            }
            openKey = key;
            break;
        }
        for (NodeIterator nodes2 = graph.nodes(); nodes2.hasNext(); nodes2.next()) {
            Node2 node = nodes2.node();
            Object key = sourceKeys.wrap(node);
            Object closeKey = targetKeys.wrap(node);
            // A target key that is absent leaves the node on the root; a present one is cast to
            // Cluster, so it has to name a group node and not a plain node.
            Object ctx = zoom.get(key);
            Object j = zoom.get(closeKey);
            Cluster level = this;
            if (j != null) {
                level = (Cluster)j;
            }
            NodeSlots.Slot slot = (NodeSlots.Slot)labels.styleOf(node);
            slot.setTarget(level.node);
            // ctx is the node itself or, for a group, its Cluster, so group clusters become
            // members of their parent cluster, and that is what links the tree.
            attach(ctx, level);
        }
        if (this.clusters.size() <= 1) {
            valid = false;
        }
        // Releases the filter once the tree is built; each constructor call creates its own.
        predicate.dispose();
    }

    /**
     * Hands each layer's first node cell, in ascending layer order, to propagateNodes with this
     * root as the starting cluster.
     */
    void propagate(BlockGraph layout, RegisterSink sink) {
        for (int l = 0; l < layout.layerCount(); l++) {
            Layer layer = layout.layerAt(l);
            propagateNodes(layer, layer.nodes().head(), sink, this);
        }
    }

    /**
     * Records for each cluster the first and last layer holding one of its nodes,
     * and the first and last such layer whose type is neither 2 nor 3.
     *
     * @param excluded null or a map marking the nodes that are not to be considered.
     */
    void rebuild(BlockGraph layout, NodeIntMap excluded) {
        // Clearing every bound first leaves clusters that no longer have nodes in the layout at
        // null rather than at stale layers.
        for (Cluster cluster : (ArrayList<Cluster>)clusters) {
            cluster.firstLayer = null;
            cluster.lastLayer = null;
            cluster.firstStrictLayer = null;
            cluster.lastStrictLayer = null;
        }
        // Layers are read in ascending order, so the first value of firstLayer sticks and
        // lastLayer ends at the highest layer. For example, nodes in layers 1 (type 0), 3 (type 2)
        // and 4 (type 3) give firstLayer 1, lastLayer 4, and both strict bounds 1.
        for (int l = 0; l < layout.layerCount(); l++) {
            Layer layer = layout.layerAt(l);
            for (ListCell c = layer.nodes().head(); c != null; c = c.next()) {
                Node2 node = (Node2)c.element();
                if (excluded != null && excluded.getBoolean(node)) {
                    continue;
                }
                Cluster parent = clusterOf(node);
                if (parent == null) {
                    ElementStyle s = labels.styleOf(node);
                    parent = Arranger.clusterFor(s.owner());
                }
                if (parent.firstLayer == null) {
                    parent.firstLayer = layer;
                }
                if (parent.firstStrictLayer == null && layer.type() != 2 && layer.type() != 3) {
                    parent.firstStrictLayer = layer;
                }
                if (layer.type() != 2 && layer.type() != 3) {
                    parent.lastStrictLayer = layer;
                }
                parent.lastLayer = layer;
            }
        }
        recalculate();
    }

    void assignSequences(Analysis labeling) {
        // One flag per node index, sized to the graph's node count.
        NodeIntMap marks = ArrayNodeMaps.fromBooleans(new boolean[graph.nodeCount()]);
        NodeIterator nodes0 = graph.nodes();
        while (nodes0.hasNext()) {
            Node2 node = nodes0.node();
            NodeSlots.Slot slot = (NodeSlots.Slot)labeling.styleOf(node);
            if (slot.kind() != 1) {
                nodes0.next();
                continue;
            }
            Edge edge = slot.edge();
            // A kind-1 node starts a chain walk only if it is unmarked and its first in-edge
            // starts where its slot's edge starts.
            if (marks.getBoolean(node) || node.firstInEdge().source() != edge.source()) {
                nodes0.next();
                continue;
            }
            marks.setBoolean(node, true);
            while (slot.kind() == 1) {
                Node2 up = edge.source();
                Node2 down = edge.target();
                NodeList route = new NodeList();
                route.add(up);
                route.add(down);
                // Both paths run from the innermost cluster outwards, so the part they share sits
                // at their tails.
                NodeList2 a = pathOf(up);
                NodeList2 b = pathOf(down);
                Cluster local = this;
                // Pops the shared outer part of both cluster paths, which ends them; local is the
                // deepest cluster holding both ends.
                while (!a.isEmpty() && !b.isEmpty() && a.last() == b.last()) {
                    local = (Cluster)a.removeLast();
                    b.removeLast();
                }
                // local is the fallback; the two scans below may replace it, and the target-side
                // scan runs last, so its choice wins. Example: paths [A, P, R] and [B, P, R] leave
                // a = [A], b = [B] and local = P; at level 5, A with lastLayer 6 gives A, then B
                // with firstLayer 4 gives B.
                slot.setTarget(local.node);
                int level = slot.level();
                // Source-side clusters are scanned innermost first for one that still reaches the
                // slot's level; this needs lastLayer as set by rebuild.
                for (ListCell c = a.head(); c != null; c = c.next()) {
                    Cluster candidate = (Cluster)c.element();
                    if (candidate.lastLayer.index() >= level) {
                        slot.setTarget(candidate.node);
                        break;
                    }
                }
                // Target-side clusters are scanned innermost first for one that already starts at
                // or before the level, which needs firstLayer from rebuild.
                for (ListCell c = b.head(); c != null; c = c.next()) {
                    Cluster candidate = (Cluster)c.element();
                    if (candidate.firstLayer.index() <= level) {
                        slot.setTarget(candidate.node);
                        break;
                    }
                }
                // Moves on along the first out-edge; the loop stops at the first node whose slot
                // kind is not 1.
                node = node.firstOutEdge().target();
                slot = (NodeSlots.Slot)labeling.styleOf(node);
            }
            nodes0.next();
        }
        // Second pass: each kind-1 node joins its cluster's members, and while tracking is on its
        // limit is clamped to its owner's bounds.
        boolean limits = Arranger.isTracking();
        NodeIterator nodes = graph.nodes();
        while (nodes.hasNext()) {
            Node2 node = nodes.node();
            ElementStyle style = labeling.styleOf(node);
            if (style.kind() == 1) {
                Cluster membership = clusterOf(node);
                membership.addMember(node);
                if (limits) {
                    adjustRange(style.owner(), (NodeSlots.Slot)style);
                }
            }
            nodes.next();
        }
    }

    /**
     * Keeps the slot's limit level inside the owner's lower and upper limits by setting the bound
     * itself as the limit; a null slot limit or a null bound changes nothing. Both tests compare
     * against the original level, so with l = 3, lower level 5 and upper level 2, the upper limit
     * is set last and stays.
     */
    void adjustRange(Node2 parent, NodeSlots.Slot slot) {
        MultiOptionEditor level = slot.getLimit();
        MultiOptionEditor low = Arranger.lowerLimit(parent);
        MultiOptionEditor high = Arranger.upperLimit(parent);
        if (level == null) {
            return;
        }
        int l = level.getLevel();
        if (low != null && low.getLevel() > l) {
            slot.setLimit(low);
        }
        if (high != null && high.getLevel() < l) {
            slot.setLimit(high);
        }
    }

    /**
     * Lists the clusters around a node from innermost outwards. It stops when clusterOf returns
     * null, which happens for a cluster with a null node; a node with no registered cluster makes
     * clusterOf throw.
     */
    NodeList2 pathOf(Node2 node) {
        NodeList2 path = new NodeList2();
        Cluster parent = clusterOf(node);
        while (parent != null) {
            path.add(parent);
            parent = clusterOf(parent);
        }
        return path;
    }

    /**
     * Sets only the slot target; callers add the matching member themselves with addMember.
     */
    void assign(Node2 key, Cluster parent) {
        NodeSlots.Slot labels = (NodeSlots.Slot)this.labels.styleOf(key);
        labels.setTarget(parent.node);
    }

    void attach(Object key, Cluster parent) {
        parent.addMember(key);
    }

    /**
     * Accepts a Cluster, whose parent is found through its node, or a node, whose cluster is the
     * one registered for the owner in its style. A cluster with no node yields null; every other
     * failed case throws IllegalStateException.
     */
    Cluster clusterOf(Object key) {
        if (key instanceof Cluster) {
            key = ((Cluster)key).node;
            if (key == null) {
                return null;
            }
        }
        if (key instanceof Node2) {
            Node2 node = (Node2)key;
            Node2 owner = labels.styleOf(node).owner();
            Cluster cluster = Arranger.clusterFor(owner);
            if (cluster != null) {
                return (Cluster)cluster;
            }
        }
        throw new IllegalStateException("Item has no parent");
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Puts both ends of an edge into the parent of a kind-15 switch's cluster when the edge
     * touches that switch, first through a kind-9 target and then through a kind-8 source. The
     * other end, or that end's own target when it is kind 8 or 9, must pass isRelated against the
     * switch cluster's node. On success both ends get that parent as slot target and as member;
     * otherwise nothing changes and false is returned.
     */
    boolean tryMerge(Edge edge, Analysis labeling) {
        Node2 a = edge.source();
        Node2 b = edge.target();
        ElementStyle sa = labeling.styleOf(a);
        ElementStyle sb = labeling.styleOf(b);
        Cluster target = null;
        if (sb.kind() == 9) {
            Node2 switch_node = sb.target();
            ElementStyle switch_style = labeling.styleOf(switch_node);
            if (switch_style.kind() == 15) {
                Cluster l = clusterOf(switch_node);
                Node2 level = a;
                if (sa.kind() == 8) {
                    level = sa.target();
                }
                if (Arranger.isRelated(level, l.node)) {
                    target = clusterOf(l);
                }
            }
        }
        if (target == null && sa.kind() == 8) {
            Node2 switch_node = sa.target();
            ElementStyle switch_style = labeling.styleOf(switch_node);
            if (switch_style.kind() == 15) {
                Cluster l = clusterOf(switch_node);
                Node2 level = b;
                if (sb.kind() == 9) {
                    level = sb.target();
                }
                if (Arranger.isRelated(level, l.node)) {
                    target = clusterOf(l);
                }
            }
        }
        if (target != null) {
            assign(b, target);
            assign(a, target);
            target.addMember(b);
            target.addMember(a);
            return true;
        }
        return false;
    }

    /**
     * Edges that tryMerge does not place are assigned from the kinds of their ends; rebuild has to
     * run first, because the climbs below read each cluster's layer span.
     */
    public void routeEdges(BlockGraph layout, Analysis labeling) {
        EdgeCursor edges = graph.edges();
        while (edges.hasNext()) {
            Edge edge = edges.edge();
            if (tryMerge(edge, labeling)) {
                edges.next();
                continue;
            }
            Node2 a = edge.source();
            Node2 b = edge.target();
            ElementStyle sa = labeling.styleOf(a);
            ElementStyle sb = labeling.styleOf(b);
            if (sb.kind() == 9) {
                Node2 switch_node = sb.target();
                ElementStyle switch_style = labeling.styleOf(switch_node);
                if (switch_style.kind() == 15) {
                    // A kind-15 switch sends both ends to the parent of the switch's cluster.
                    Cluster l = clusterOf(clusterOf(switch_node));
                    assign(b, l);
                    assign(a, l);
                    l.addMember(b);
                    l.addMember(a);
                } else {
                    Cluster target = null;
                    // A kind-8 source is first moved into the cluster of its own target node,
                    // which is also where the climb starts.
                    if (sa.kind() == 8) {
                        target = clusterOf(sa.target());
                        assign(a, target);
                        target.addMember(a);
                    } else {
                        target = clusterOf(a);
                    }
                    // Climbs outwards until a cluster reaches the target's level or the root is
                    // hit. Example: a source in C (lastLayer 3) inside P (lastLayer 7) with target
                    // level 5 passes C and stops at P.
                    int level = sb.level();
                    while (target != this &&
                            target.lastLayer.index() < level) {
                        target = clusterOf(target);
                    }
                    assign(b, target);
                    target.addMember(b);
                }
            } else if (sa.kind() == 8) {
                Node2 switch_node = sa.target();
                ElementStyle switch_style = labeling.styleOf(switch_node);
                if (switch_style.kind() == 15) {
                    Cluster l = clusterOf(clusterOf(switch_node));
                    assign(b, l);
                    assign(a, l);
                    l.addMember(b);
                    l.addMember(a);
                } else {
                    Cluster target = clusterOf(b);
                    // Mirror case: climbs from the target's cluster while the cluster's firstLayer
                    // index is above the source's level.
                    int level = sa.level();
                    while (target != this &&
                            target.firstLayer.index() > level) {
                        target = clusterOf(target);
                    }
                    assign(a, target);
                    target.addMember(a);
                }
            }
            edges.next();
        }
    }

    /**
     * Reads only the first in-edge and the first out-edge of each kind-10 node; the node goes to
     * the in-neighbour's cluster unless a kind-15 neighbour decides otherwise.
     */
    public void resolveNodes(BlockGraph layout, Analysis labeling) {
        NodeIterator nodes = graph.nodes();
        while (nodes.hasNext()) {
            Node2 node = nodes.node();
            ElementStyle kind = labeling.styleOf(node);
            if (kind.kind() == 10) {
                Node2 in = node.firstInEdge().source();
                ElementStyle sin = labeling.styleOf(in);
                Node2 out = node.firstOutEdge().target();
                ElementStyle sout = labeling.styleOf(out);
                Cluster level = clusterOf(in);
                // With both neighbours of kind 15, the first isRelated test that holds picks the
                // owner given as its second argument, and equal owners pick that owner; otherwise
                // the default stays. A single kind-15 neighbour picks its own owner.
                if (sin.kind() == 15 && sout.kind() == 15) {
                    if (Arranger.isRelated(sin.owner(), sout.owner())) {
                        level = clusterOf(sout.owner());
                    } else if (Arranger.isRelated(sout.owner(), sin.owner())) {
                        level = clusterOf(sin.owner());
                    } else if (sout.owner() == sin.owner()) {
                        level = clusterOf(sin.owner());
                    }
                } else if (sin.kind() == 15) {
                    level = clusterOf(sin.owner());
                } else if (sout.kind() == 15) {
                    level = clusterOf(sout.owner());
                }
                assign(node, level);
                level.addMember(node);
            }
            nodes.next();
        }
    }

    /**
     * Calls resolve only on clusters listed directly in this root's member list for each layer and
     * skips nodes, so collectMembers must fill those lists first.
     */
    public void propagateAll(BlockGraph layout, Analysis labeling) {
        for (int l = 0; l < layout.layerCount(); l++) {
            for (ListCell c = membersAt(l).head(); c != null; c = c.next()) {
                if (!(c.element() instanceof Cluster)) {
                    continue;
                }
                ((Cluster)c.element()).resolve(layout, l, labeling);
            }
        }
    }

    /**
     * Rebuilds the per-layer member lists after reset: each layout node goes into its cluster's
     * list at its layer, and each kind-12 node also adds its cluster to the parent's list at that
     * layer, once per such node.
     */
    public void collectMembers(BlockGraph layout, Analysis labeling) {
        for (int i = 0; i < clusters.size(); i++) {
            ((Cluster)clusters.get(i)).reset();
        }
        for (int l = 0; l < layout.layerCount(); l++) {
            for (ListCell c = layout.layerAt(l).nodes().head(); c != null; c = c.next()) {
                Node2 node = (Node2)c.element();
                Cluster parent = clusterOf(node);
                parent.membersAt(l).add(node);
                if (labeling.styleOf(node).kind() == 12) {
                    clusterOf(parent).membersAt(l).add(parent);
                }
            }
        }
    }

    public Node2 commonAncestor(Node2 a, Node2 b) {
        if (a == b) {
			return a;
		}
        if (a == null || b == null) {
            return null;
        }
        // Stamps are indexed by node index and sized from a's graph, so both nodes must belong to
        // that graph.
        int[] stamps = new int[a.graph().nodeCount()];
        NodeList2 pa = pathOf(a);
        NodeList2 pb = pathOf(b);
        // a is stamped along with the nodes of its enclosing clusters; a cluster with no node is
        // skipped.
        stamps[a.index()]++;
        for (PathCursor cursor = pa.cursor(); cursor.hasNext(); cursor.advance()) {
            Object key = cursor.next();
            Node2 node = null;
            if (key instanceof Node2) {
                node = (Node2)key;
            }
            if (key instanceof Cluster) {
                node = ((Cluster)key).node;
            }
            if (node != null) {
                stamps[node.index()]++;
            }
        }
        // If b lies on a's path, a is returned at once.
        if (stamps[b.index()] > 0) {
			return a;
		}
        // b's path is walked innermost first, so the first stamped node is the deepest one shared.
        // For example, a in [C, P] and b in [D, P] gives P's node; with nothing shared, null is
        // returned.
        for (PathCursor cursor = pb.cursor(); cursor.hasNext(); cursor.advance()) {
            Object key = cursor.next();
            Node2 node = null;
            if (key instanceof Node2) {
                node = (Node2)key;
            }
            if (key instanceof Cluster) {
                node = ((Cluster)key).node;
            }
            if (node != null && stamps[node.index()] > 0) {
                return node;
            }
        }
        return null;
    }
}
