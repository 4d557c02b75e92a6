package com.welneria.obf.paths;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;

//#################################################################
//#### Class Spanning-Tree
//#### represents a spanning tree of a arbitrary graph 
//#### package local
//#################################################################

/* package */class SpanningTree {
    // nodes and arcs of the tree
    NodeList         nodes;
    ArcList          arcs;
    // root node
    Node2           root;

    //---------------------------------------------------------------
    //### Methoden
    //---------------------------------------------------------------

    public SpanningTree() {
        nodes = new NodeList();
        arcs = new ArcList();
    }

    void setRoot(Node2 v) {
        root = v;
    }

    Node2 getRoot() {
        return root;
    }

    void addNode(Node2 v) {
        nodes.append(v);
    }

    void addArc(Edge e) {
        arcs.append(e);
    }

    /**
     * Arcs are added before nodes; whether Graph.reInsertEdge accepts endpoints that are not yet
     * present depends on Graph.
     */
    void addTo(Graph g) {
        NodeIterator nit;
        EdgeCursor eit;
        // add arcs
        eit = arcs.edgeIterator();
        while (eit.hasNext()) {
            g.reInsertEdge(eit.current());
            eit.next();
        }
        // add nodes
        nit = nodes.nodeIterator();
        while (nit.hasNext()) {
            g.reInsertNode(nit.current());
            nit.next();
        }
    }

    /**
     * Nodes are removed before arcs, the opposite order to addTo.
     */
    void removeFrom(Graph g) {
        NodeIterator nit;
        EdgeCursor eit;
        // remove all nodes
        nit = nodes.nodeIterator();
        while (nit.hasNext()) {
            g.removeNode(nit.current());
            nit.next();
        }
        // remove all arcs
        eit = arcs.edgeIterator();
        while (eit.hasNext()) {
            g.removeEdge(eit.current());
            eit.next();
        }
    }

    /**
     * True only when the arc count is one more than the node count, the opposite of the usual n -
     * 1 relation.
     */
    boolean isSpanningTree() {
        return (nodes.size() + 1) == arcs.size();
    }

    /**
     * Tags with this tree as the owner every stored arc that has at least one endpoint in marked.
     */
    void collectIncident(NodeIntMap marked,
                         EdgeMap tagged) {
        EdgeCursor eit;
        Edge edge;
        // tag arcs incident to a marked node
        eit = arcs.edgeIterator();
        while (eit.hasNext()) {
            edge = eit.current();
            if (marked.contains(edge.source())
                    || marked.contains(edge.target()))
                tagged.set(edge, this);
            eit.next();
        }
    }

    EdgeCursor arcIterator() {
        return arcs.edgeIterator();
    }
}
