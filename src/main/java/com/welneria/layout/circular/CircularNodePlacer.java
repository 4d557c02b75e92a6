/*
 * Places the nodes of a graph model on a circle around a configurable center. layout picks a
 * radius, either the farthest node center or a fixed value, and builds candidate points on a ring
 * that progressively halve the angular gaps. It greedily gives each point the unplaced node with
 * the lowest distance-and-angle cost, then writes the chosen points back as node centers. Unless
 * keepOrder is set, it sorts the placed nodes by angle and passes them to a CirclePlacer. After
 * layout, radius and childOrder hold the results.
 */
package com.welneria.layout.circular;

import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.layout.EdgeRouter;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;

import java.util.Comparator;

class CircularNodePlacer implements EdgeRouter {
    /**
     * Optional map set through setPlacedMap; when non-null, layout marks each node it places, and
     * the map is never cleared here.
     */
    private NodeIntMap placedNodes;
    private Point3 center;
    boolean computeRadius = true;
    boolean keepOrder = false;
    /**
     * Added to the radius only for the ring of candidate points; the CirclePlacer pass uses radius
     * alone.
     */
    double nodeSpacing = 0d;
    /**
     * Read only when computeRadius is false.
     */
    private double fixedRadius;
    /**
     * Rebuilt on every layout call: nodes in the order they won a candidate point, re-sorted by
     * angle unless keepOrder is set.
     */
    private NodeList childOrder;
    double radius;

    public CircularNodePlacer() {
        center = new Point3();
    }

    public Point3 getCenter() {
        return center;
    }

    public void setCenter(Point3 center) {
        this.center = center;
    }

    boolean isComputeRadius() {
        return computeRadius;
    }

    void setComputeRadius(boolean computeRadius) {
        this.computeRadius = computeRadius;
    }

    public double getNodeSpacing() {
        return nodeSpacing;
    }

    public void setNodeSpacing(double nodeSpacing) {
        this.nodeSpacing = nodeSpacing;
    }


    void setFixedRadius(double fixedRadius) {
        this.fixedRadius = fixedRadius;
    }

    public NodeList getChildOrder() {
        return childOrder;
    }

    /**
     * Starts at angle 0, then each pass doubles step and adds the odd multiples of pi/step,
     * filling the gaps left by earlier passes. With 3 nodes, steps 1, 2 and 4 give 0, pi, pi/2,
     * 3pi/2, pi/4, 3pi/4, 5pi/4 and 7pi/4, which is eight points. The passes stop once step
     * reaches twice the node count.
     */
    private NodeList2 createCandidates(GraphModel graph, double radius, double cx, double cy) {
        NodeList2 pis = new NodeList2();
        pis.add(candidateAt(cx, cy, radius, 0, 0));

        Node2[] nodes = graph.getNodeArray();
        for (int step = 1; step < 2 * nodes.length; step <<= 1) {  // step <<= 1 equivelent to step *= 2
            for (int ctr2 = 1; ctr2 < 2 * step; ctr2 += 2) {
                pis.add(candidateAt(cx, cy, radius, ctr2, step));
            }
        }
        return pis;
    }

    /**
     * Angle at (px,py) between the rays to (ppx,ppy) and (sx,sy), in 0..pi, taken as the acos of
     * the normalized dot product; a zero-length ray yields 0 instead of a division by zero.
     */
    private double angleBetween(double px, double py, double ppx, double ppy, double sx, double sy) {
        double x1 = ppx - px;
        double y1 = ppy - py;
        double x2 = sx - px;
        double y2 = sy - py;

        double prod = x1 * x2 + y1 * y2;
        double len1 = Math.sqrt(x1 * x1 + y1 * y1);
        double len2 = Math.sqrt(x2 * x2 + y2 * y2);
        double len = len1 * len2;

        return len == 0 ? 0 : Math.acos(prod / len);

    }

    /**
     * Scans every node and keeps the lowest edgeCost among those not in blocked; on equal costs
     * the earlier node in the array wins, and the result is null when every node is blocked.
     */
    private Node2 findBestNode(
            Point3 pi,
            GraphModel graph,
            Node2[] nodes,
            NodeIntMap blocked,
            double cx, double cy) {
        Node2 tmpNode = null;
        double min = Double.MAX_VALUE;
        double min2 = Double.MAX_VALUE;

        for (int ctr = 0; ctr < nodes.length; ctr++) {
            Node2 curNode = nodes[ctr];

            double tx = graph.getX(curNode);
            double ty = graph.getY(curNode);
            double angle = angleBetween(
                    pi.x,
                    pi.y,
                    tx,
                    ty,
                    cx,
                    cy);

            double cost = edgeCost(pi.x, pi.y, tx, ty, angle);
            if (cost < min && !blocked.contains(curNode)) {
                min = cost;

                tmpNode = curNode;
            }
        }
        return tmpNode;
    }

    private double distanceTo(GraphModel graph, Node2 node, Point3 pi) {
        return pi.distance(graph.getX(node), graph.getY(node));
    }

    /**
     * Distance times the penalty 1 + (4*angle/pi)^8, where angle is measured at the candidate
     * point between the node and the center. An angle of 0 gives factor 1, pi/4 gives 2 and pi/2
     * gives 257, so a node lying toward the center from the point beats a nearer node off to the
     * side.
     */
    double edgeCost(double x1, double y1, double x2, double y2, double angle) {
        double len =
                Point3.distanceBetween(
                        x1,
                        y1,
                        x2,
                        y2);

        // A node already sitting on the point costs 0, the lowest possible.
        if (len == 0) {
            return len;
        }

        return len * (1 + Math.pow((4 * angle / Math.PI), 8));
    }


    private Point3 candidateAt(double centerX, double centerY, double radius, int ctr, int count) {
        // ctr 0 maps straight to angle 0, so a count of 0 is never divided by.
        double angle = ctr == 0 ? 0 : Math.PI * ctr / count;
        double x = Math.cos(angle);
        double y = Math.sin(angle);

        x = centerX + x * radius;
        y = centerY + y * radius;

        Point3 pi = new Point3(x, y);

        return pi;
    }

    @Override
    public boolean isApplicable(GraphModel model) {
        return true;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isKeepOrder() {
        return keepOrder;
    }

    public void setKeepOrder(boolean keepOrder) {
        this.keepOrder = keepOrder;
    }

    @Override
    public void layout(GraphModel graph) {
        final double cx = center.getX();
        final double cy = center.getY();

        if (computeRadius) {
            // Farthest node center from the circle center, so the ring encloses every current node
            // center.
            radius = maxNodeDistance(graph, cx, cy);
        } else {
            radius = fixedRadius;
        }

        NodeList2 candidates = createCandidates(graph, radius + nodeSpacing, cx, cy);
        NodeIntMap isPlaced = graph.createNodeMap();
        final NodeIntMap newPos = graph.createNodeMap();
        Node2[] nodes = graph.getNodeArray();
        int ctr = 0;
        childOrder = new NodeList();
        // Stops when candidates run out or ctr passes the node count; once every node is placed,
        // findBestNode returns null and the leftover points are skipped.
        for (PathCursor pc = candidates.cursor(); pc.hasNext() && ctr <= nodes.length;) {
            Point3 pi = (Point3) pc.current();

            // Find the node with the lowest cost for this position.
            Node2 tmpNode = findBestNode(pi, graph, nodes, isPlaced, cx, cy);

            // Marking isPlaced feeds back into findBestNode as its blocked map, so no node gets a
            // second point.
            if (tmpNode != null && !isPlaced.contains(tmpNode)) {
                newPos.put(tmpNode, pi);
                childOrder.add(tmpNode);
                if (placedNodes !=null){
                    placedNodes.set(tmpNode, true);
                }
                ctr++;
                isPlaced.set(tmpNode, true);
            }
            pc.advance();
        }

        // Positions are written only after the greedy pass, so every cost above is computed from
        // the original coordinates. A node that won no point keeps its coordinates.
        for (NodeIterator nit2 = graph.nodes(); nit2.hasNext(); nit2.advance()) {
            Node2 cur = nit2.node();
            Point3 result = (Point3) newPos.get(cur);
            if (result != null) {
                graph.setNodeCenter(cur, result);
            }
        }
        if (!keepOrder && nodes.length > 0) {
            // Ascending atan2 of the assigned point, in (-pi, pi], so the first child is the one
            // with the most negative angle.
            childOrder.sort(new Comparator() {
                @Override
                public int compare(Object node1, Object node2) {
                    Point3 l1 = (Point3) newPos.get(node1);
                    Point3 l2 = (Point3) newPos.get(node2);
                    double atan21 = Math.atan2(l1.y - cy, l1.x - cx);
                    double atan22 = Math.atan2(l2.y - cy, l2.x - cx);
                    return atan21 > atan22 ? 1 : (atan21 < atan22 ? -1 : 0);
                }
            });
            CirclePlacer layouter = new CirclePlacer();
            layouter.setClockwise(false);
            layouter.setRadius(radius);
            layouter.setCenter(center);
            Node2 firstChild = childOrder.first();
            // Measured from the first child's center after the write-back above, and used as the
            // counterclockwise start angle.
            double firstAngle = Math.atan2(graph.getCenterY(firstChild) - cy, graph.getCenterX(firstChild) - cx);
            layouter.setStartAngle(firstAngle);
            layouter.placeNodes(childOrder.iterator(), firstAngle);
        }
        graph.disposeNodeMap(newPos);
        graph.disposeNodeMap(isPlaced);
    }

    /**
     * Half the largest pairwise distance between node centers, found by checking every pair; 0
     * with fewer than two nodes.
     */
    private double computeMaxRadius(GraphModel graph) {
        double result = 0;
        Node2[] nodes = graph.getNodeArray();
        for (int ctr = 0; ctr < nodes.length; ctr++) {
            Point3 cur = graph.getCenter(nodes[ctr]);
            for (int ctr2 = ctr + 1; ctr2 < nodes.length; ctr2++) {
                result = Math.max(result, distanceTo(graph, nodes[ctr2], cur));
            }

        }
        return result / 2;
    }

    private double maxNodeDistance(GraphModel graph, double cx, double cy) {
        double max = 0;
        for (NodeIterator nit = graph.nodes(); nit.hasNext(); nit.advance()) {
            max = Math.max(max, graph.getCenter(nit.node()).distance(cx, cy));
        }
        return max;
    }

    public void setPlacedMap(NodeIntMap placedNodes) {
        this.placedNodes = placedNodes;
    }
}
