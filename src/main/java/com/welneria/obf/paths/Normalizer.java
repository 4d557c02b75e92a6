package com.welneria.obf.paths;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;

class Normalizer {
    /**
     * Assigns each node the reciprocal of the sum of its row in the all-pairs
     * distance matrix, using the edge costs given by dist.
     */
    static void normalizeByWeight(Graph g, NodeIntMap dest, CostFunction dist, boolean hasTorsion) {
        // Weights are stored in edge-iteration order; johnsonAllPairs receives them positionally.
        double[] weights = new double[g.edgeCount()];
        int edgeIndex = 0;

        for(EdgeCursor w = g.edges(); w.valid(); w.advance()) {
            Edge e = w.current();

            weights[edgeIndex++] = dist.getCost(e);
        }

        int arrayBound = g.nodeIndexLimit();
        // Matrix rows and columns use node indices, so unused indices take part in the sums too.
        double[][] distances = new double[arrayBound][arrayBound];
        ShortestPaths.johnsonAllPairs(g, hasTorsion, weights, distances);

        NodeIterator vert = g.nodes();
        // Row x is matched with the x-th node from the iterator, so this pairing holds only when
        // node indices run 0..limit-1 in iteration order.
        for(int x=0; x != arrayBound; x++) {
            double colSum = 0;

            for(int j=0; j != arrayBound; j++) {
                colSum += distances[x][j];
            }

            // Currently, just take reciprocal.
            dest.setDouble(vert.current(), 1.0 / colSum);
            vert.advance();
        }
    }


    /**
     * Assigns each node the reciprocal of the sum of its unweighted distances to all nodes.
     */
    static void normalizeByDegree(Graph g, NodeIntMap dest, boolean hasTorsion) {
        double[] distances = new double[g.nodeIndexLimit()];
        NodeIterator vert = g.nodes();

        while(vert.valid()) {   // One breadthFirstDistances() call per node.
            Node2 u = vert.current();
            double colSum = 0;

            // The same array is refilled for each source node, so nothing from the previous node
            // is kept.
            ShortestPaths.breadthFirstDistances(g, u, hasTorsion, distances);
            for(int x=0; x != g.nodeIndexLimit(); x++) {
                colSum += distances[x];
            }

            // Currently, just take reciprocal.
            dest.setDouble(u, 1.0 / colSum);
            vert.advance();
        }
    }
}
