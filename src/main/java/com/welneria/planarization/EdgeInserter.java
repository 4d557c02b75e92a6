/*
 * Forwards edge insertions to a RoutingGraph, creating a fresh EdgeBuilder for each call so no
 * builder state carries over between insertions.
 */
package com.welneria.planarization;

import com.welneria.model.ArcList;

public class EdgeInserter {
    private RoutingGraph graph;

    public EdgeInserter(RoutingGraph graph) {
        this.graph = graph;
    }

    public void insertEdge(ArcList edge) {
        (new EdgeBuilder(graph)).add(edge);
    }

    public void insertEdgeAt(int index, ArcList edge) {
        (new EdgeBuilder(graph)).insertAt(index, edge);
    }

    public void insertEdgeLast(ArcList edge) {
        insertEdgeAt( -1, edge);
    }
}
