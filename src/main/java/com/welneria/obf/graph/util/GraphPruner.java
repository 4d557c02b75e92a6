/*
 * Removes nodes and edges from a Graph and records every removed element in pending lists, so they
 * can later be handled by removePending or withdrawn from the lists. The deleting field chooses
 * between two sets of Graph calls, both for each removal and for the later erase step. Removal
 * methods push onto pendingNodes and pendingEdges; removePending pops them and erases each element
 * the graph does not already report as deleted. The static helpers work on a given Graph and
 * cursor and leave the pending lists alone.
 */
package com.welneria.obf.graph.util;

import com.welneria.obf.graph.core.ArcList;
import com.welneria.obf.graph.core.Edge;
import com.welneria.obf.graph.core.EdgeCursor;
import com.welneria.obf.graph.core.EdgeMap;
import com.welneria.obf.graph.core.Graph;
import com.welneria.obf.graph.core.ListCell;
import com.welneria.obf.graph.core.Node2;
import com.welneria.obf.graph.core.NodeIntMap;
import com.welneria.obf.graph.core.NodeIterator;
import com.welneria.obf.graph.core.NodeList;
import com.welneria.obf.graph.core.PathCursor;

public class GraphPruner {
    private Graph graph;
    protected ArcList pendingEdges;
    protected NodeList pendingNodes;
    /**
     * Starts true. When true, removals use purgeEdge and purgeNode and erasing uses unlinkEdge and
     * restoreNode; when false, removals use deleteEdge and hideNode and erasing uses
     * markEdgeDeleted and deleteNode.
     */
    private boolean deleting = true;

    public GraphPruner(Graph G) {
        graph = G;
        pendingEdges = new ArcList();
        pendingNodes = new NodeList();
    }

    // the flag is stored negated relative to the argument
    public void setDeleting(boolean state) {
        deleting = !state;
    }

    public boolean isDeleting() {
        // Returns the value last passed to setDeleting, or false before any call, since the field
        // starts true.
        return !deleting;
    }

    public void removeAllNodes() {
        for(NodeIterator it = graph.nodes(); it.isValid(); it.next()) {
            removeNode(it.node());
        }
    }

    public void removeAllEdges() {
        for(EdgeCursor it = graph.edges(); it.isValid(); it.next()) {
            removeEdge(it.edge());
        }
    }

    public void removeMarkedEdges() {
        for(EdgeCursor it = graph.edges(); it.isValid(); it.next()) {
            if (it.edge().isMarked()) {
                removeEdge(it.edge());
            }
        }
    }

    /**
     * Marked edges go first, so the parallel-edge pass only sees edges that are left.
     */
    public void pruneEdges() {
        this.removeMarkedEdges();
        this.removeParallelEdges();
    }

    public void removeParallelEdges() {
        // The node map holds, per neighbour, the first edge seen from the current node; it is
        // released once all nodes are done.
        NodeIntMap indices = graph.nodeMap();
        for(NodeIterator it = graph.nodes(); it.isValid(); it.next()) {
            Node2 src = it.node();
            // keep the first edge to each neighbour, remove the others
            for(EdgeCursor it2 = src.edges(); it2.isValid(); it2.next()) {
                Edge e = it2.edge();
                Node2 tar = e.opposite(src);
                Edge er = (Edge) indices.get(tar);
                // An edge equal to the recorded one is left alone. Example: edges a then b from S
                // to T record a for T and remove b.
                if (er != e) {
                    if (er == null)
                        indices.set(tar, e);
                    else
                        removeEdge(e);
                }
            }
            // clear the neighbour entries before the next node
            for(EdgeCursor it2 = src.edges(); it2.isValid(); it2.next()) {
                Edge e = it2.edge();
                Node2 tar = e.opposite(src);
                indices.set(tar, null);
            }
        }
        graph.releaseNodeMap(indices);
    }

    public void removePending() {
        // Nodes are handled before edges.
        this.removePendingNodes();
        this.removePendingEdges();
    }

    public void removePendingNodes() {
        while(!pendingNodes.isEmpty()) {
            Node2 n = pendingNodes.popNode();
            if (!graph.isNodeDeleted(n))
                eraseNode(n);
        }
    }

    public void removePendingEdges() {
        while(!pendingEdges.isEmpty()) {
            Edge e = pendingEdges.popEdge();
            if (!graph.isEdgeDeleted(e))
                eraseEdge(e);
        }
    }

    public void removeNode(Node2 X) {
        // Out-edges and then in-edges are removed before the node itself; the successor is read
        // before each removal, so the walk does not rely on the links of an edge already removed.
        for(Edge it = X.firstOutEdge(); it != null; ) {
            Edge e = it;
            it = it.nextOutEdge();
            pendingEdges.push(e);
            if (deleting)
                graph.purgeEdge(e);
            else
                graph.deleteEdge(e);
        }
        for(Edge it =  X.firstInEdge(); it != null; ) {
            Edge e = it;
            it = it.nextInEdge();
            pendingEdges.push(e);
            if (deleting)
                graph.purgeEdge(e);
            else
                graph.deleteEdge(e);
        }
        // The node is recorded after its edges, so the two pending lists together hold everything
        // this call removed.
        pendingNodes.push(X);
        if (deleting) {
            graph.purgeNode(X);
        } else {
            graph.hideNode(X);
        }
    }

    public void removeEdge(Edge e) {
        pendingEdges.push(e);
        if (deleting)
            graph.purgeEdge(e);
        else
            graph.deleteEdge(e);
    }

    public void removeEdges(ArcList el) {
        for(ListCell it = el.firstCell(); it != null; it = it.successor())
            removeEdge((Edge) it.getValue());
    }

    public void removeNodes(NodeList nl) {
        for(ListCell it = nl.firstCell(); it != null; it = it.successor())
            removeNode((Node2) it.getValue());
    }

    /**
     * Consumes the cursor from its current position without rewinding, leaving it invalid.
     */
    public void removeEdges(EdgeCursor el) {
        while(el.isValid()) {
            removeEdge(el.edge());
            el.next();
        }
    }

    public void removeNodes(NodeIterator nl) {
        while(nl.isValid()) {
            removeNode(nl.node());
            nl.next();
        }
    }

    /**
     * Any element other than a Node2 or Edge throws ClassCastException, after the elements before
     * it have already been removed.
     */
    public void removeElements(PathCursor pc) {
        for(;pc.isValid(); pc.next()) {
            Object item = pc.current();
            if (item instanceof Node2)
                removeNode((Node2) item);
            else if (item instanceof Edge)
                removeEdge((Edge) item);
            else
                throw new ClassCastException("Node or Edge expected");
        }
    }

    /**
     * Rewinds the cursor first, so every edge in it is visited. Each endpoint is restored only
     * when the graph does not report it deleted, and the edge is unlinked only when it is not
     * reported deleted.
     */
    public static void restoreEdges(Graph G, EdgeCursor cur) {
        for(cur.toFirst(); cur.isValid(); cur.next()) {
            Edge e = cur.edge();
            if (!G.isNodeDeleted(e.target()))
                G.restoreNode(e.target());
            if (!G.isNodeDeleted(e.source()))
                G.restoreNode(e.source());
            if(!G.isEdgeDeleted(e))
                G.unlinkEdge(e);
        }
    }

    /**
     * Rewinds the cursor; an edge is purged only when the graph reports it deleted, and then any
     * endpoint left with degree 0 is purged too.
     */
    public static void removeEdgesAndOrphans(Graph G, EdgeCursor cur) {
        for(cur.toFirst(); cur.isValid(); cur.next()) {
            Edge e = cur.edge();
            if (G.isEdgeDeleted(e)) {
                G.purgeEdge(e);
            }
            if (e.target().degree() == 0)
                G.purgeNode(e.target());
            if (e.source().degree() == 0)
                G.purgeNode(e.source());
        }
    }

    public Graph getGraph()
    {
        return graph;
    }

    protected void eraseEdge(Edge e) {
        if(deleting)
            graph.unlinkEdge(e);
        else
            graph.markEdgeDeleted(e);
    }

    /**
     * Erases the edge only when it has no graph, then drops it from the pending list in either
     * case.
     */
    public void detachEdge(Edge e) {
        if(e.getGraph() == null) {
            eraseEdge(e);
        }
        pendingEdges.remove(e);
    }

    /**
     * Erases each listed edge that has no graph, then drops from pendingEdges each of those edges
     * that belongs to this graph, using a boolean edge map sized to the graph's edge count as the
     * membership test.
     */
    public void removeEdgesOf(ArcList el) {
        ArcList rl = new ArcList();
        for(ListCell it = el.firstCell(); it != null; it = it.successor()) {
            Edge e = (Edge) it.getValue();
            if (e.getGraph() == null) {
                eraseEdge(e);
                rl.add(e);
            }
        }
        EdgeMap map = ArrayNodeMaps.edgeMap(new boolean[graph.edgeCount()]);
        for(ListCell it = rl.firstCell(); it != null; it = it.successor()) {
            map.setBool(it.getValue(), true);
        }
        for(ListCell it = pendingEdges.firstCell(); it != null; it = it.successor()) {
            Edge e = (Edge) it.getValue();
            if (e.getGraph() == graph && map.getBool(e))
                pendingEdges.removeCell(it);
        }
    }

    /**
     * Erases each listed node that has no graph and marks it in a boolean node map. Every pending
     * node that belongs to this graph is then dropped from pendingNodes. With checkIncidentEdges,
     * pending edges whose endpoints both belong to this graph and have either endpoint marked are
     * dropped and erased.
     */
    public void removeNodesAndIncidentEdges(NodeList nl, boolean checkIncidentEdges) {
        NodeList rl = new NodeList();
        for(ListCell it = nl.firstCell(); it != null; it = it.successor()) {
            Node2 n = (Node2) it.getValue();
            if (n.getGraph() == null) {
                eraseNode(n);
                rl.add(n);
            }
        }

        NodeIntMap map = ArrayNodeMaps.nodeMap(new boolean[graph.nodeCount()]);
        for(ListCell it = rl.firstCell(); it != null; it = it.successor()) {
            map.setBool(it.getValue(), true);
        }
        for(ListCell it = pendingNodes.firstCell(); it != null; it = it.successor()) {
            if (((Node2) it.getValue()).getGraph() == graph)
                pendingNodes.removeCell(it);
        }

        if (checkIncidentEdges) {
            for(ListCell it = pendingEdges.firstCell(); it != null; it = it.successor()) {
                Edge e = (Edge) it.getValue();
                if (e.target().getGraph() == graph && e.source().getGraph() == graph) {
                    if (map.getBool(e.source()) || (map.getBool(e.target()))) {
                        pendingEdges.removeCell(it);
                        eraseEdge(e);
                    }
                }
            }
        }
    }

    /**
     * Single-node form: the node is erased only when it has no graph and is dropped from
     * pendingNodes; with checkIncidentEdges, pending edges joining it to a node of this graph are
     * dropped and erased.
     */
    public void removeNodeAndEdges(Node2 n, boolean checkIncidentEdges) {
        if (n.getGraph() == null) {
            eraseNode(n);
        }
        pendingNodes.remove(n);
        if (checkIncidentEdges) {
            for(ListCell it = pendingEdges.firstCell(); it != null; it = it.successor()) {
                Edge e = (Edge) it.getValue();
                if ((e.target() == n && e.source().getGraph() == graph) ||
                        (e.source() == n && e.target().getGraph() == graph)) {
                    pendingEdges.removeCell(it);
                    eraseEdge(e);
                }
            }
       }
    }

    protected void eraseNode(Node2 n)
    {
        if(deleting)
            graph.restoreNode(n);
        else
            graph.deleteNode(n);
    }

    /**
     * Iterates the nodes currently recorded as pending.
     */
    public NodeIterator getPendingNodes() {
        return pendingNodes.nodes();
    }

    public EdgeCursor getPendingEdges() {
        return pendingEdges.edges();
    }
}
