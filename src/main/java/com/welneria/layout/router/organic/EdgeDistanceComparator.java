package com.welneria.layout.router.organic;

import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.Node2;

import java.util.Comparator;

/**
 * Orders edges by how far the segment mapped to each edge's end at a given
 * node lies from a center point.
 */
class EdgeDistanceComparator implements Comparator {
    private Point3 center;
    private Node2 node;
    private CostFunction nodeMap;

    /**
     * @param center
     *            point the distances are measured from
     * @param adjacencyFunc
     *            maps the end of an edge at the node to its Segment
     */
    public EdgeDistanceComparator(Point3 center, CostFunction adjacencyFunc) {
        this.center = center;
        nodeMap = adjacencyFunc;
    }

    public void setCenter(Point3 center) {
        this.center = center;
    }

    public void setNode(Node2 node) {
        this.node = node;
    }

    public void setNodeMap(CostFunction nodeMap) {
        this.nodeMap = nodeMap;
    }

    /**
     * Compares the distance of each edge's segment center from the center
     * point, measured along x for vertical segments and along y otherwise.
     * An edge without a segment sorts first.
     */
    public int compare(Object o1, Object o2) {
        Edge e1 = (Edge) o1;
        Edge e2 = (Edge) o2;

        // The lookup key is the edge's end at the node given to setNode, so setNode must be called
        // before sorting. Two edges without a segment compare as equal.
        Segment s1 = (Segment) nodeMap.lookup(e1.getEndAt(node));
        if (s1 == null) { /* then s1 goes to -inf */
            return nodeMap.lookup(e2.getEndAt(node)) == null ? 0 : -1;
        }

        Segment s2 = (Segment) nodeMap.lookup(e2.getEndAt(node));
        if (s2 == null) { /* then s2 goes to -inf */
            return 1;
        }

        double d1 = 0;
        double d2 = 0;

        // calculate distance from s1 to center
        if (s1.isVertical()) {
            d1 = Math.abs(s1.getCenterX() - center.x);
        } else {
            d1 = Math.abs(s1.getCenterY() - center.y);
        }

        // calculate distance from s2 to center
        if (s2.isVertical()) {
            d2 = Math.abs(s2.getCenterX() - center.x);
        } else {
            d2 = Math.abs(s2.getCenterY() - center.y);
        }

        // Doubles are compared rather than subtracted, so tiny differences are not lost in an int
        // cast. Equal distances give 0.
        return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
    }
}
