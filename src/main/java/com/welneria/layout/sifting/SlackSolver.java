/*
 * Gives each layout node a slack value used as an ordering cost. placeLayers allocates a per-node
 * map and fills it; measureCost returns the left node's value for a non-null pair, and 0
 * otherwise; refineLayers drops the map. A node's slack is the gap between port offsets of the
 * edges that link it and its right-hand layer neighbour to one shared source or one shared target,
 * with chains of kind-1 nodes skipped over; nodes without such a pair keep -1.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.util.ArrayNodeMaps;

/**
 * Computes a slack value for each node from the port offsets of
 * neighbouring nodes in the same layer.
 */
class SlackSolver implements SlackCalculator {
    double spacing;
    private NodeIntMap slack;

    public SlackSolver() {
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public void placeLayers(GraphModel graph, BlockGraph layout, Analysis layering) {
        slack = ArrayNodeMaps.fromDoubles(new double[graph.nodeCount()]);
        computeSlack(graph, layout, layering, slack);
    }

    public void refineLayers(GraphModel graph, BlockGraph layout, Analysis layering) {
        // measureCost must not be called after refineLayers, since the map is dropped.
        slack = null;
    }

    private void computeSlack(GraphModel graph, BlockGraph layout, Analysis layering, NodeIntMap slack) {
        // Both arrays start with each edge mapped to itself; edges inside a kind-1 chain are then
        // remapped to the edges at the chain's outer ends.
        Edge[] firstEdges = new Edge[graph.edgeCount()];
        Edge[] lastEdges = new Edge[graph.edgeCount()];
        EdgeCursor edges = graph.edges();
        for ( ; edges.hasNext(); edges.next()) {
            firstEdges[edges.edge().index()] = edges.edge();
            lastEdges[edges.edge().index()] = edges.edge();
        }
        for (int l = 0; l < layout.layerCount(); l++) {
            for (ListCell c = layout.layerAt(l).nodes().head(); c != null; c = c.next()) {
                Node2 n = (Node2)c.element();
                // -1 marks a node with no measured gap; kind-1 nodes keep it and are never used as
                // chain ends.
                slack.setDouble(n, -1);
                if (layering.styleOf(n).kind() == 1) {
                    continue;
                }
                // map each edge of a chain of kind-1 nodes to the edge entering or leaving the chain
                for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
                    Node2 s = e.source();
                    while (layering.styleOf(s).kind() == 1) {
                        Edge ce = s.firstInEdge();
                        // Walking back from n, each chain edge records the edge entering n as its
                        // last edge. For x→d1→d2→n with d1 and d2 of kind 1, both x→d1 and d1→d2
                        // map to d2→n.
                        lastEdges[ce.index()] = e;
                        s = ce.source();
                    }
                }
                for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    Node2 s = e.target();
                    while (layering.styleOf(s).kind() == 1) {
                        Edge ce = s.firstOutEdge();
                        // Likewise, each chain edge walked forward from n records the edge leaving
                        // n as its first edge, so firstEdges leads from inside a chain back to its
                        // real source.
                        firstEdges[ce.index()] = e;
                        s = ce.target();
                    }
                }
            }
        }
        for (int l = 0; l < layout.layerCount(); l++) {
            ListCell c = layout.layerAt(l).nodes().head();
            if (c == null) {
                continue;
            }
            Node2 u = (Node2)c.element();
            ElementStyle su = layering.styleOf(u);
            // Each node is compared with its left neighbour u, and any gap found is stored on u.
            for (c = c.next(); c != null; c = c.next()) {
                Node2 v = (Node2)c.element();
                ElementStyle sv = layering.styleOf(v);
                // Pairs where either node is not of kind 1, 2, 3, 8 or 9 are skipped, and v
                // becomes the next left neighbour.
                if (!isCompatible(sv, su)) {
                    u = v;
                    su = sv;
                    continue;
                }
                boolean s = false;
                if (v.inDegree() == 1 && u.inDegree() == 1) {
                    Edge u1 = u.firstInEdge();
                    Edge u2 = v.firstInEdge();
                    // Both single in-edges are traced to the first edge of their chain; if both
                    // chains leave the same node, the gap between their start offsets is the
                    // slack, e.g. offsets 10 and 25 give 15.
                    Edge u3 = firstEdges[u1.index()];
                    Edge u4 = firstEdges[u2.index()];
                    if (u3.source() == u4.source()) {
                        slack.setDouble(u, Math.abs(graph.getEdgeStartOffset(u3).value - graph.getEdgeStartOffset(u4).value));
                        s = true;
                    }
                }
                if (v.outDegree() == 1 && u.outDegree() == 1) {
                    Edge u1 = u.firstOutEdge();
                    Edge u2 = v.firstOutEdge();
                    // The same test on single out-edges uses end offsets at a shared target.
                    Edge u3 = lastEdges[u1.index()];
                    Edge u4 = lastEdges[u2.index()];
                    if (u3.target() == u4.target()) {
                        double u5 = Math.abs(graph.getEdgeEndOffset(u3).value - graph.getEdgeEndOffset(u4).value);
                        if (s) {
                            double u6 = slack.getDouble(u);
                            double max = Math.max(u5, u6);
                            if (max < u6) {
                                slack.setDouble(u, max);
                            }
                        } else {
                            // With no in-side match, the out-side gap is stored unchanged.
                            slack.setDouble(u, u5);
                        }
                    }
                }
                u = v;
                su = sv;
            }
        }
    }
    
    private boolean isCompatible(ElementStyle su, ElementStyle sv) {
        switch (su.kind()) {
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
                break;
            default:
                return false;
        }
        switch (sv.kind()) {
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Needs placeLayers to have run; u is the left node of the pair.
     */
    public double measureCost(GraphModel graph, Layer layer, Analysis layering, Node2 u, Node2 v) {
        if (u != null && v != null) {
			return slack.getDouble(u);
		}
        return 0;
    }
}
