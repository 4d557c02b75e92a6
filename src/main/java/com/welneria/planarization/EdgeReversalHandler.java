/*
 * Planarizes a RoutingGraph through its dual graph: start runs the DfsVisitor walk, whose
 * processEdge callback collects edges and fixes them on the node info, and then every dual-graph
 * edge is reversed in the routing graph. Afterwards the graph's last edge is set from the original
 * of the last reversed edge, and the dual graph is disposed.
 */
package com.welneria.planarization;

import com.welneria.obf.paths.DfsVisitor;
import com.welneria.model.ArcList;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.Graph;
import com.welneria.model.Node2;
import com.welneria.obf.graph.util.Logger2;

class EdgeReversalHandler extends DfsVisitor implements PlanarizationHandler {
    private ArcList reversedEdges;
    private Graph dualGraph;

    public EdgeReversalHandler() {
        reversedEdges = new ArcList();
        // Stays null until planarize fetches the dual graph from the routing graph.
        dualGraph = null;
    }

    public void planarize(RoutingGraph graph) {
        dualGraph = graph.getDualGraph();
        start(dualGraph);

        Logger2.log(0, "  Create reversed edges ...");
        EdgeCursor reversed = dualGraph.edges();
        // If the dual graph has no edges, lastEdge is still null when getOriginalEdge is called.
        Edge lastEdge = null;
        while (reversed.isValid()) {
            lastEdge = reversed.edge();
            graph.reverseEdge(lastEdge);
            reversed.next();
        }

        // the last walked edge is looked up while the dual graph still exists
        graph.setLastEdge(graph.getOriginalEdge(lastEdge));

        // The dual graph is disposed after the last edge has been looked up.
        graph.disposeDualGraph();
    }

    /**
     * The list is never cleared, so repeated planarize calls keep adding to it.
     */
    public ArcList getResult() {
        return reversedEdges;
    }

    protected void processEdge(Edge currentEdge, Node2 currentNode, boolean print) {
        // Calls with print set to true are ignored; only the others record and fix the edge.
        if (!print) {
            reversedEdges.add(currentEdge);
            currentNode.getInfo().fix(currentEdge);
        }
    }
}
