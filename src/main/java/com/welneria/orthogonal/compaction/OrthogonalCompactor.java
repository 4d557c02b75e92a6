/*
 * Prepares an orthogonal compaction graph, runs a configurable compactor over it, and writes the
 * resulting grid positions back to the layout graph as pixel coordinates. compact() first makes
 * sure every edge has compaction info and a minimum distance of one. When a node-size data
 * provider is present, it then rewrites ring faces and sized nodes by splitting edges, adding
 * edges and nodes, and setting angles, directions, shapes and minimum distances so that large
 * nodes reserve room on the grid. Weights are then reset, the compactor is chosen by type and run,
 * and its grid coordinates are scaled by gridSpacing. setGraph and setStatistics must be called
 * before compact, because compact reads the graph and writes timings and counts into the
 * statistics.
 */
package com.welneria.orthogonal.compaction;

import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.orthogonal.compactor.BackToBackStrategy;
import com.welneria.obf.graph.layout.orthogonal.compactor.Compactor;
import com.welneria.obf.graph.layout.orthogonal.compactor.PrimaryStrategy;
import com.welneria.obf.graph.layout.orthogonal.compactor.SpacingStrategy;
import com.welneria.obf.graph.layout.orthogonal.compactor.SqueezeStrategy;
import com.welneria.obf.graph.layout.orthogonal.core.CompactionGraph;
import com.welneria.obf.graph.layout.orthogonal.core.CompactionStage;
import com.welneria.obf.graph.layout.orthogonal.core.CompactionStats;
import com.welneria.obf.graph.layout.orthogonal.core.Constraint;
import com.welneria.obf.graph.layout.orthogonal.core.Direction;
import com.welneria.planarization.Face;
import com.welneria.planarization.RoutingGraph;
import com.welneria.model.ArcList;
import com.welneria.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.Node2;
import com.welneria.model.NodeIntMap;
import com.welneria.model.NodeIterator;
import com.welneria.model.PathCursor;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.util.Stopwatch;

import java.awt.Dimension;

/**
 * Holds the settings that the setters fill in and applies them in a single compact() call; the
 * graph fields are shared by compact and the edge helpers below.
 */
public class OrthogonalCompactor implements CompactionStage
{
    /**
     * Per-edge angle, direction, shape, weight and minimum distance, plus the constraints, faces
     * and split graph, are all read and written through this object.
     */
    private CompactionGraph graph;
    /**
     * The same graph as graph.getGraph(), cast once in setGraph; used to create nodes and edges,
     * read data providers and set final node centers.
     */
    private GraphModel layoutGraph;
    /**
     * Assigned at the start of the ring handling in compact; twinEdge and every split, insert and
     * face lookup go through it, so the helpers need compact to have run that far.
     */
    RoutingGraph splitGraph;

    /**
     * Type codes matched by the switch in compact to pick the primary strategy; any other value
     * only logs a message, and the compactor then runs without strategies set here.
     */
    public final static short TYPE_DEFAULT      = 0;
    public final static short TYPE_BACK_TO_BACK = 1;
    public final static short TYPE_SQUEEZE      = 2;
    private short compactorType = TYPE_DEFAULT;
    /**
     * Forwarded unchanged to Compactor.setPasses; the setter does no range check.
     */
    private int compactionPasses = 3;
    /**
     * Pixel size of one grid unit: node and ring sizes are divided by it to get minimum distances
     * in grid units, and compactor output is multiplied by it. It must be set to a positive value
     * before compact.
     */
    public int gridSpacing;
    private boolean preserveDistances = false;
    /**
     * compact writes setup time, compaction time and compactor counts into this object, so it must
     * be non-null before compact is called.
     */
    private CompactionStats statistics;

    /**
     * Must be called before compact; the graph's underlying graph has to be a GraphModel or the
     * cast throws ClassCastException.
     */
    public void setGraph(CompactionGraph G)
    {
        graph = G;
        layoutGraph = (GraphModel) graph.getGraph();
    }

    public void setGridSpacing(int gridSpacing)
    {
        this.gridSpacing = gridSpacing;
    }

    public void setStatistics(CompactionStats statistics)
    {
        this.statistics = statistics;
    }

    public void setCompactorType(short compactorType)
    {
        this.compactorType = compactorType;
    }

    public void setCompactionPasses(int i)
    {
        compactionPasses = i;
    }

    public int getCompactionPasses()
    {
        return compactionPasses;
    }

    public void setPreserveDistances(boolean preserveDistances)
    {
        this.preserveDistances = preserveDistances;
    }

    public boolean isPreserveDistances()
    {
        return preserveDistances;
    }

    /**
     * Runs in fixed order: complete edge info, rewrite ring faces and sized nodes, reset weights,
     * run the compactor, then convert coordinates. Each step relies on the graph state the
     * previous one left behind.
     */
    public void compact()
    {
        Logger2.trace(this, "------->>> Entering Compaction Phase");
        Stopwatch watch = new Stopwatch();
        // add compaction info to the layout graph
        // part 1 - create the compaction info of edges that have none
        {
            // Edges that already carry compaction info keep it; info is created only for edges
            // missing it, so repeated runs do not overwrite earlier settings.
            Edge[] edge_arr = layoutGraph.getEdgeArray();
            for (int i = 0; i < edge_arr.length; i++) {
                Edge edge = edge_arr[i];
                if (!graph.hasEdgeInfo(edge)) {
                    graph.createEdgeInfo(edge);
                }
            }
        }
        // part 2 - treat 'large' nodes
        {
            CostFunction face_map = layoutGraph.getDataProvider(
                    "y.layout.orthogonal.general.NodeSplitter.NODE_FACES");
            splitGraph = (RoutingGraph) graph.getSplitGraph();
            // Baseline of one grid unit for every edge; the ring and node splitting below
            // overrides this on the edges it creates.
            EdgeCursor ognc = graph.getGraph().edges();
            while (ognc.ok()) {
                graph.setMinDistance(ognc.edge(), 1);
                ognc.next();
            }
            CostFunction fss_map = layoutGraph.getDataProvider(
                "y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE");
            // All ring and large-node handling depends on this provider; without it the method
            // goes straight to resetting weights and compacting.
            if (fss_map != null) {
                // First pass over faces: faces the face provider marks false are skipped, and
                // marked (ring) faces get their corner edges split and a size constraint.
                PathCursor fnc = graph.faces();
                while (fnc.ok()) {
                    Face f = (Face) fnc.current();
                    if (!face_map.getBool(f)) {
                        // internal face
                    } else {
                        // ring face
                        EdgeCursor fec = f.edgeCursor();
                        while (fec.ok()) {
                            Edge e = fec.edge();
                            // Only edges with angle one whose source has more than two out edges
                            // are split; all others are left unchanged.
                            if (graph.getAngle(e) != 1 || e.source().outDegree() <= 2) {
                                // nothing to split
                            } else {
                                // if e is not parallel to its partner, the twin
                                // of the leading edge is split instead of e
                                Edge e2 = partnerEdge(e);
                                Direction beta_dir = graph.getDirection(e2);
                                Direction alpha_dir = graph.getDirection(e);
                                Edge split_e = e;
                                if (graph.getDirection(e).isHorizontal() ==
                                    beta_dir.isHorizontal()) {
                                    // parallel these edges
                                    // e is the 'new' edge
                                } else {
                                    // not parallel
                                    // then we must use twin edge to partner
                                    split_e = twinEdge(leadingEdge(e));
                                }
                                // Direction and both side angles are read before splitting,
                                // because the split replaces split_e by two new edges.
                                splitGraph.registerEdge(split_e);
                                Direction dir = graph.getDirection(split_e);
                                int angle = graph.getAngle(split_e);
                                int o_angle = graph.getAngle(twinEdge(split_e));
                                // splitEdge returns the inserted middle node; new_e1 runs from the
                                // old source to it and new_e2 from it to the old target.
                                Node2 node_e = splitGraph.splitEdge(split_e);
                                Edge new_e1 = node_e.edgeFrom(split_e.source());
                                Edge new_e2 = node_e.edgeTo(split_e.target());
                                // When e itself was split, the first half turns counterclockwise
                                // and the second keeps the direction, with angles 2 and 1 and the
                                // partner set to 1. Otherwise the first half keeps the direction,
                                // the second turns clockwise, the first keeps the saved angle and
                                // e gets 2.
                                if (split_e == e) {
                                    graph.setDirection(new_e1, dir.counterClockwise());
                                    graph.setDirection(new_e2, dir);
                                    graph.refresh(new_e1);
                                    graph.refresh(new_e2);
                                    graph.setAngle(new_e2, 1);
                                    graph.setAngle(new_e1, 2);
                                    graph.setAngle(twinEdge(new_e1), 3);
                                    graph.setAngle(twinEdge(new_e2), o_angle);
                                    graph.setAngle(e2, 1);
                                } else {
                                    graph.setDirection(new_e1, dir);
                                    graph.setDirection(new_e2, dir.clockwise());
                                    graph.refresh(new_e1);
                                    graph.refresh(new_e2);
                                    graph.setAngle(new_e2, 1);
                                    graph.setAngle(new_e1, angle);
                                    graph.setAngle(twinEdge(new_e1), 3);
                                    graph.setAngle(twinEdge(new_e2), 1);
                                    graph.setAngle(e, 2);
                                }
                                // update the minimal distances
                                graph.setMinDistance(new_e1, 1);
                                graph.setMinDistance(new_e2, 1);
                                graph.setMinDistance(twinEdge(new_e1), 1);
                                graph.setMinDistance(twinEdge(new_e2), 1);
                            }
                            fec.next();
                        }
                        // collect the sources of the edges with angle one,
                        // indexed by their direction
                        Node2[] exist_nodes = new Node2[4];
                        fec = f.edgeCursor();
                        while (fec.ok()) {
                            Edge e = fec.edge();
                            if (graph.getAngle(e) == 1) {
                                exist_nodes[graph.getDirection(e).index()]
                                    = e.source();
                            }
                            fec.next();
                        }
                        Dimension ring_size = (Dimension)
                            fss_map.get(f);
                        if (ring_size != null) {
                            // Ring width and height become grid units plus one: width 45 with
                            // gridSpacing 10 gives floor(4.5) + 1 = 5. Only slots 0, 1 and 2 of
                            // exist_nodes are used by the two constraints below.
                            int x_min_dist = (int) Math.floor((float) ring_size.width / gridSpacing) + 1;
                            int y_min_dist = (int) Math.floor((float) ring_size.height / gridSpacing) + 1;
                            // Horizontal constraint between the nodes stored at indices 1 and 0,
                            // followed by a vertical one between indices 2 and 1.
                            Constraint xmc1 = new Constraint(
                                exist_nodes[1], exist_nodes[0],
                                x_min_dist, 1, Direction.RIGHT);
                            graph.addConstraint(xmc1);
                            Constraint ymc1 = new Constraint(
                                exist_nodes[2], exist_nodes[1],
                                y_min_dist, 1, Direction.UP);
                            graph.addConstraint(ymc1);
                        }
                    }
                    fnc.next();
                }
                // second pass over the ring faces: connect neighbouring
                // edges whose directions are opposite
                fnc = graph.faces();
                while (fnc.ok()) {
                    Face f = (Face) fnc.current();
                    if (!face_map.getBool(f)) {
                        // nothing to do
                    } else {
                        // move to the first edge with angle one
                        EdgeCursor fec = f.edgeCursor();
                        // ex is the face size taken before the cursor moves, so the loop below
                        // visits each face edge once, starting from the first angle-one edge and
                        // wrapping via cyclicNext.
                        int ex = fec.size();
                        while (fec.ok()) {
                            Edge e = fec.edge();
                            if (graph.getAngle(e) == 1) {
                                break;
                            }
                            fec.next();
                        }
                        Edge se_for_split = null;
                        for (int i = 0; i < ex; i++) {
                            Edge e = fec.edge();
                            // Steps across to the twin of e, takes the edge before it at its
                            // source, and uses that edge's twin as the trailing edge compared with
                            // e's partner.
                            Edge split_e = splitGraph.getTwin(e);
                            Edge leading_e = leadingEdge(split_e);
                            Edge trailing_e = twinEdge(leading_e);
                            //
                            Edge e2 = partnerEdge(e);
                            if (graph.getDirection(trailing_e).opposite().isSame(graph.getDirection(e2))) {
                                Face lf = splitGraph.getFace(trailing_e);
                                // An edge is added either to start a chain (nothing pending and
                                // the partner's target has degree two) or to continue one (the
                                // partner is the edge recorded last time); in both cases the
                                // trailing source must also have degree two.
                                if (((se_for_split == null &&
                                    e2.target().degree() == 2) ||
                                    se_for_split == e2) &&
                                    trailing_e.source().degree() == 2) {
                                    // Recorded so the next iteration can continue the chain when
                                    // its partner equals this edge; a failed direction test resets
                                    // it to null.
                                    se_for_split = twinEdge(trailing_e);
                                    Edge ne = layoutGraph.createEdge(
                                        e2.target(),
                                        trailing_e.source());
                                    splitGraph.registerEdge(ne);
                                    splitGraph.addEdge(lf, ne);
                                    // The new edge gets angle 1 and its twin 3, the trailing edge
                                    // becomes 1, and the partner of the new edge loses one unit of
                                    // angle.
                                    graph.setAngle(ne, 1);
                                    graph.setAngle(twinEdge(ne), 3);
                                    //
                                    graph.setAngle(trailing_e, 1);
                                    graph.setAngle(partnerEdge(ne),
                                        graph.getAngle(partnerEdge(ne)) - 1);
                                    // The new edge copies e's direction and its twin copies the
                                    // direction of e's twin.
                                    graph.setDirection(ne, graph.getDirection(e));
                                    graph.setDirection(twinEdge(ne), graph.getDirection(twinEdge(e)));
                                    graph.setMinDistance(ne, 1);
                                    graph.setMinDistance(twinEdge(ne), 1);
                                    //
                                    graph.updateFaces();
                                    graph.updateAngles();
                                    graph.updateDirections();
                                }
                            } else {
                                se_for_split = null;
                            }
                            fec.cyclicNext();
                        }
                    }
                    fnc.next();
                }
                // split each ring node and the edges around it
                NodeIterator nic = layoutGraph.nodes();
                while (nic.ok()) {
                    Node2 n = nic.node();
                    // For nodes the provider value is read as a Point2 with width and height,
                    // while for faces it is read as a Dimension.
                    Point2 size = (Point2) layoutGraph.getDataProvider(
                        "y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE").get(n);
                    if (size == null) {
                        // nothing to do
                    } else {
                        // split the node
                        EdgeCursor r = new ArcList(n.outEdges()).cursor();
                        while (r.ok()) {
                            Edge e = r.edge();
                            // save current info
                            Direction dir = graph.getDirection(e);
                            int angle = graph.getAngle(e);
                            int o_angle = graph.getAngle(twinEdge(e));
                            String shape = graph.getShape(e);
                            //
                            Edge e2 = e;
                            // If the split graph reports e as reversed, its twin is split instead;
                            // the halves are still found from e's own source and target.
                            if (splitGraph.isReversed(e2)) {
                                e2 = splitGraph.getTwin(e2);
                            }
                            Node2 node_e = splitGraph.splitEdge(e2);
                            Edge new_e1 = node_e.edgeFrom(e.source());
                            Edge new_e2 = node_e.edgeTo(e.target());
                            // The inner half gets a shape spelling only the saved direction, and
                            // the outer half keeps the old shape string.
                            graph.setShape(new_e1, dir.toString());
                            graph.refresh(new_e1);
                            graph.setShape(new_e2, shape);
                            graph.refresh(new_e2);
                            // The outer half keeps the saved angle on the far side, the inner half
                            // the saved angle at n, and the two sides meeting at the new middle
                            // node get angle 2.
                            graph.setAngle(splitGraph.getTwin(new_e2), o_angle);
                            graph.setAngle(new_e1, angle);
                            graph.setAngle(new_e2, 2);
                            graph.setAngle(splitGraph.getTwin(new_e1), 2);
                            // update the weights
                            graph.setWeight(new_e1, 1.0);
                            graph.setWeight(splitGraph.getTwin(new_e1), 1.0);
                            //
                            graph.setWeight(new_e2, 1.0);
                            graph.setWeight(splitGraph.getTwin(new_e2), 1.0);
                            // the minimal distance depends on the side of the node
                            // the edge is parallel to
                            int min_dist = 1;
                            double min_dist_row;
                            double min_dist_col;
                            min_dist_row = Math.floor(0.5 * size.width / (float) gridSpacing);
                            min_dist_col = Math.floor(0.5 * size.height / (float) gridSpacing);
                            //
                            min_dist_row += 1;
                            min_dist_col += 1;
                            if (dir.isVertical()) {
                                min_dist = (int) (min_dist_col);
                            } else {
                                min_dist = (int) (min_dist_row);
                            }
                            // Only the half touching n gets the size-based distance; the outer
                            // half keeps the baseline of one.
                            graph.setMinDistance(new_e1, min_dist);
                            graph.setMinDistance(splitGraph.getTwin(new_e1), min_dist);
                            graph.setMinDistance(new_e2, 1);
                            graph.setMinDistance(splitGraph.getTwin(new_e2), 1);
                            //
                            r.next();
                        }
                        // end checking all edges for one node
                        // a node with out degree one gets an additional dangling edge
                        if (n.outDegree() == 1) {
                            Edge e2 = n.firstOutEdge();
                            Face outer_f = splitGraph.getFace(e2);
                            Direction dir = graph.getDirection(e2);
                            Node2 node2 = layoutGraph.createNode();
                            Edge new_e = layoutGraph.createEdge(n, node2);
                            splitGraph.registerEdge(new_e);
                            splitGraph.attachEdge(new_e, node2, outer_f);
                            //
                            graph.setAngle(new_e, 2);
                            graph.setAngle(twinEdge(new_e), 4);
                            //
                            graph.setAngle(e2, 2);
                            // adjust edge attributes
                            graph.setDirection(new_e, dir.opposite());
                            graph.refresh(new_e);
                            // set minimal distance
                            int min_dist_col;
                            int min_dist_row;
                            min_dist_col = (int) Math.floor(0.5 * size.height / (float) gridSpacing);
                            min_dist_row = (int) Math.floor(0.5 * size.width / (float) gridSpacing);
                            min_dist_col += 1;
                            min_dist_row += 1;
                            // Same half-size rule as above: horizontal uses the width, so width 50
                            // with gridSpacing 10 gives floor(2.5) + 1 = 3; vertical uses the
                            // height.
                            if (dir.isHorizontal()) {
                                graph.setMinDistance(new_e, min_dist_row);
                                graph.setMinDistance(twinEdge(new_e), min_dist_row);
                            } else {
                                graph.setMinDistance(new_e, min_dist_col);
                                graph.setMinDistance(twinEdge(new_e), min_dist_col);
                            }
                        }
                        // split the edges between the node and the
                        // surrounding nodes
                        Edge next_p = n.lastOutEdge();
                        EdgeCursor r2 = new ArcList(n.outEdges()).cursor();
                        while (r2.ok()) {
                            Edge e = r2.edge();
                            Direction dir = graph.getDirection(e);
                            int angle = graph.getAngle(e);
                            String shape = graph.getShape(e);
                            Node2 n2 = e.target();
                            Node2 n3 = next_p.target();
                            Face f = splitGraph.getFace(e);
                            Edge e2 = splitGraph.getTwin(next_p);
                            Edge e3 =
                                twinEdge(leadingEdge(twinEdge(next_p)));
                            Edge e4 = e;
                            Edge e5 = partnerEdge(twinEdge(e));
                            // save the original info
                            int f_lf = graph.getAngle(e5);
                            int f_d = graph.getAngle(twinEdge(next_p));
                            // The new edge joins the targets of two consecutive out edges and is
                            // inserted into e's face between e3 and e4.
                            Edge ne = layoutGraph.createEdge(n3, n2);
                            splitGraph.registerEdge(ne);
                            splitGraph.insertEdge(f, ne, e3, e4);
                            //
                            if (angle == 1) {
                                Node2 node_e = splitGraph.splitEdge(ne);
                                Edge new_e1 = node_e.edgeFrom(ne.source());
                                Edge new_e2 = node_e.edgeTo(ne.target());
                                //
                                graph.setShape(new_e1, dir.toString());
                                graph.refresh(new_e1);
                                graph.setShape(new_e2, dir.counterClockwise().toString());
                                graph.refresh(new_e2);
                                //
                                graph.setAngle(e5, 1);
                                graph.setAngle(new_e1, 1);
                                graph.setAngle(twinEdge(new_e1), 1);
                                graph.setAngle(new_e2, 3);
                                graph.setAngle(twinEdge(new_e2), 1);
                                graph.setAngle(twinEdge(next_p), 1);
                                // update the minimal distances
                                graph.setMinDistance(new_e1, graph.getMinDistance(next_p));
                                graph.setMinDistance(splitGraph.getTwin(new_e1), graph.getMinDistance(new_e1));
                                graph.setMinDistance(new_e2, graph.getMinDistance(e));
                                graph.setMinDistance(splitGraph.getTwin(new_e2), graph.getMinDistance(new_e2));
                            } else if (angle == 2) {
                                ArcList new_l = splitGraph.subdivideEdge(ne, 2);
                                Edge new_e1 = new_l.popFirst();
                                Edge new_e2 = new_l.popFirst();
                                Edge new_e3 = new_l.popFirst();
                                //
                                graph.setShape(new_e1, dir.clockwise().toString());
                                graph.refresh(new_e1);
                                graph.setShape(new_e2, dir.toString());
                                graph.refresh(new_e2);
                                graph.setShape(new_e3, dir.counterClockwise().toString());
                                graph.refresh(new_e3);
                                //
                                graph.setAngle(e5, f_lf - 1);
                                graph.setAngle(new_e1, f_d - 1);
                                graph.setAngle(splitGraph.getTwin(new_e1), 1);
                                graph.setAngle(new_e2, 3);
                                graph.setAngle(splitGraph.getTwin(new_e2), 1);
                                graph.setAngle(new_e3, 3);
                                graph.setAngle(splitGraph.getTwin(new_e3), 1);
                                graph.setAngle(splitGraph.getTwin(next_p), 1);
                                // update the minimal distances
                                int col_size = (int) Math.floor(size.height / (float) gridSpacing) + 1;
                                int row_size = (int) Math.floor(size.width / (float) gridSpacing) + 1;
                                // convert the col size to y and row size to x
                                if (dir.isVertical()) {
                                    int temp_size = col_size;
                                    col_size = row_size;
                                    row_size = temp_size;
                                }
                                graph.setMinDistance(new_e1, col_size / 2 + 1);
                                graph.setMinDistance(splitGraph.getTwin(new_e1), graph.getMinDistance(new_e1));
                                graph.setMinDistance(new_e2, row_size);
                                graph.setMinDistance(splitGraph.getTwin(new_e2), graph.getMinDistance(new_e2));
                                graph.setMinDistance(new_e3, col_size / 2 + 1);
                                graph.setMinDistance(splitGraph.getTwin(new_e3), graph.getMinDistance(new_e3));
                            } else if (angle == 3) {
                                ArcList new_l = splitGraph.subdivideEdge(ne, 3);
                                Edge new_e1 = new_l.popFirst();
                                Edge new_e2 = new_l.popFirst();
                                Edge new_e3 = new_l.popFirst();
                                Edge new_e4 = new_l.popFirst();
                                //
                                graph.setShape(new_e1, dir.opposite().toString());
                                graph.refresh(new_e1);
                                graph.setShape(new_e2, dir.clockwise().toString());
                                graph.refresh(new_e2);
                                graph.setShape(new_e3, dir.toString());
                                graph.refresh(new_e3);
                                graph.setDirection(new_e4, dir.counterClockwise());
                                graph.refresh(new_e4);
                                //
                                graph.setAngle(e5, 1);
                                graph.setAngle(new_e1, 1);
                                graph.setAngle(splitGraph.getTwin(new_e1), 1);
                                graph.setAngle(new_e2, 3);
                                graph.setAngle(splitGraph.getTwin(new_e2), 1);
                                graph.setAngle(new_e3, 3);
                                graph.setAngle(splitGraph.getTwin(new_e3), 1);
                                graph.setAngle(new_e4, 3);
                                graph.setAngle(splitGraph.getTwin(new_e4), 1);
                                graph.setAngle(splitGraph.getTwin(next_p), 1);
                                // update the minimal distances
                                int col_size = (int) Math.floor(size.height / (float) gridSpacing) + 1;
                                int row_size = (int) Math.floor(size.width / (float) gridSpacing) + 1;
                                // convert the col size to y and row size to x
                                if (dir.isVertical()) {
                                    int temp_size = col_size;
                                    col_size = row_size;
                                    row_size = temp_size;
                                }
                                graph.setMinDistance(new_e1, row_size / 2 + 1);
                                graph.setMinDistance(splitGraph.getTwin(new_e1), graph.getMinDistance(new_e1));
                                graph.setMinDistance(new_e2, col_size + 1);
                                graph.setMinDistance(splitGraph.getTwin(new_e2), graph.getMinDistance(new_e2));
                                graph.setMinDistance(new_e3, row_size + 1);
                                graph.setMinDistance(splitGraph.getTwin(new_e3), graph.getMinDistance(new_e3));
                                graph.setMinDistance(new_e4, col_size / 2 + 1);
                                graph.setMinDistance(splitGraph.getTwin(new_e4), graph.getMinDistance(new_e4));
                            }
                            next_p = e;
                            r2.next();
                        }
                        // continue for the next node
                    }
                    nic.next();
                }
            }
        }
        // reset the weights of all edges
        {
            // Runs whether or not ring handling happened, and covers every edge, including all
            // edges created above.
            EdgeCursor ec = graph.getGraph().edges();
            while (ec.ok()) {
                Edge e = ec.edge();
                graph.setWeight(e, 1.0);
                ec.next();
            }
        }
        // Setup time covers everything before the compactor; the restart makes compactionTime
        // measure only the compactor run.
        statistics.setupTime = (int) watch.elapsed();
        watch.restart();
        // set the compaction parameters
        Compactor comp = new Compactor();
        comp.setPasses(compactionPasses);
        //
        switch (compactorType) {
            case TYPE_DEFAULT:
                comp.setPrimaryStrategy(new PrimaryStrategy());
                comp.setSpacingStrategy(new SpacingStrategy());
                break;
            case TYPE_BACK_TO_BACK:
                comp.setPrimaryStrategy(new BackToBackStrategy());
                comp.setSpacingStrategy(new SpacingStrategy());
                break;
            case TYPE_SQUEEZE:
                comp.setPrimaryStrategy(new SqueezeStrategy());
                comp.setSpacingStrategy(new SpacingStrategy());
                break;
            default:
                Logger2.println("Unknown Compactor !");
        }
        // push operation to the compactor
        NodeIntMap map3 = layoutGraph.createNodeMap();
        comp.setGraph(graph);
        comp.setPreserveDistances(preserveDistances);
        comp.compact(map3);
        statistics.compactionTime = (int) watch.elapsed();
        watch.restart();
        // convert the grid coordinates of each node
        int x_min_dist = gridSpacing;
        int y_min_dist = gridSpacing;
        NodeIterator re2 = layoutGraph.nodes();
        while (re2.ok()) {
            Node2 n = re2.node();
            Point3 pos = (Point3) map3.get(n);
            Point3 converted_pos = new Point3(pos.getX() *
                x_min_dist, pos.getY() * y_min_dist);
            map3.set(n, converted_pos);
            layoutGraph.setNodeCenterXY(
                n, converted_pos.getX(), converted_pos.getY());
            re2.next();
        }
        layoutGraph.disposeNodeMap(map3);
        // Counts and total length are copied from the compactor after it has run.
        statistics.iterationCount = comp.getIterationCount();
        statistics.constraintCount = comp.getConstraintCount();
        statistics.variableCount = comp.getVariableCount();
        statistics.totalLength = comp.getTotalLength();
    }

    // the next out edge at the source of e, wrapping around to the first one
    Edge partnerEdge(Edge e)
    {
        // For a source with a single out edge the wrap-around returns e itself.
        Edge e_temp = e.nextOutEdge();
        return e_temp == null ?
               e_temp = (e.source()).firstOutEdge() : e_temp;
    }

    // the previous out edge at the source of e, wrapping around to the last one
    Edge leadingEdge(Edge e)
    {
        // As with partnerEdge, a single out edge at the source yields e itself.
        Edge e_temp = e.prevOutEdge();
        return e_temp == null ?
               (e.source()).lastOutEdge() : e_temp;
    }

    /**
     * Delegates to the split graph, so it works only after compact has assigned splitGraph.
     */
    Edge twinEdge(Edge e)
    {
        return splitGraph.getTwin(e);
    }

    /**
     * Prints the prefix, then the same one-line edge summary as logEdgeDetails.
     */
    void logEdge(Edge e, String prefix)
    {
        Logger2.print(prefix + ' ');
        logEdgeDetails(e);
    }

    void logEdgeDetails(Edge e)
    {
        // Angle, shape and minimum distance are read from the compaction graph, so they show the
        // values as currently edited.
        Logger2.println(
            e + " angle=" + graph.getAngle(e) + " shape=" +
            graph.getShape(e) + " minDist=" +
            graph.getMinDistance(e));
    }

    void logFace(Face f)
    {
        // Prints the face size, each edge's details in cursor order, then a closing marker.
        Logger2.println(
            ">>>face size=" + f.edgeCursor().size());
        EdgeCursor fec = f.edgeCursor();
        while (fec.ok()) {
            logEdgeDetails(fec.edge());
            fec.next();
        }
        Logger2.println("<<<face");
    }

    void logNode(Node2 n, String prefix)
    {
        Logger2.print(prefix + ' ');
        logNodeDetails(n);
    }

    void logNodeDetails(Node2 n)
    {
        Logger2.println(
            ">>>node " + n + " outDeg=" +
            n.outDegree());
        // Adds the angles of all out edges of n and prints the total with the node, so angle edits
        // around a node can be checked against one another.
        int sum = 0;
        EdgeCursor frc = n.outEdges();
        while (frc.ok()) {
            logEdgeDetails(frc.edge());
            sum += graph.getAngle(frc.edge());
            frc.next();
        }
        Logger2.println(
            "<<<node " + n + " angleSum=" + sum);
    }
}
