/*
 * Routes edges through an optional delegate and then places edge labels with an AbstractLabeler on
 * a CopyingGraph copy of the routed graph. Label descriptions come as NodeRecord arrays from the
 * NodeLabelKey provider, matched to edge ports by index; labels whose flags have bit 1 or 2 set
 * get a LabelPlacer and are handed to the labeler. LabelPlacer filters candidate positions by
 * further flag bits and EdgeCost ranks them, after which each chosen position is written into its
 * record.
 */
package com.welneria.layout.orient;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.geom.Dimension;
import com.welneria.obf.graph.geom.Point;
import com.welneria.obf.graph.geom.Rect;
import com.welneria.obf.A.G.coloring.AbstractLabeler;
import com.welneria.obf.graph.layout.labeling.DefaultLabeler;

public class EdgeLabelLayouter extends Router {
    /**
     * Replaceable through setLayouter; the constructor configures only this default instance, so a
     * labeler passed in keeps its own settings.
     */
    private AbstractLabeler layouter = new DefaultLabeler();

    public EdgeLabelLayouter() {
        layouter.setEdgeOverlapRemoval(true);
        layouter.setOverlapHint(true);
    }

    public void setLayouter(AbstractLabeler labeler) {
        this.layouter = labeler;
    }

    public AbstractLabeler getLayouter() {
        return layouter;
    }

    /**
     * This implementation returns true.
     */
    public boolean canLayout(GraphModel graph) {
        return true;
    }

    /**
     * Layouts the specified graph.
     */
    public void doLayout(GraphModel graph) {
        // Routing runs first so labels are placed against the final edge paths; without a delegate
        // only labels are placed.
        EdgeRouter edgeRouter = getDelegate();
        if (edgeRouter != null) {
            edgeRouter.doLayout(graph);
        }
        placeLabels(graph);
    }

    /**
     * applyToSource is never called on the copy, so results reach the caller only through
     * record.setPosition. Each record array must have at least as many entries as its edge has
     * ports, because records[i] is read for every port index.
     */
    private void placeLabels(GraphModel graph) {
        CopyingGraph copy = new CopyingGraph(graph);
        NodeList2 layouters = new NodeList2();
        CostFunction labelData = graph.getDataProvider(NodeKeys.NodeLabelKey);
        if (labelData == null) {
            throw new IllegalStateException("No LabelLayoutData registered with graph!");
        }
        EdgeCursor edges = copy.edges();
        while (edges.ok()) {
            Edge e = edges.edge();
            Edge origEdge = (Edge)copy.getOriginalEdge(e);
            ContourContext[] ports = copy.getEdgePorts(e);
            NodeRecord[] records = (NodeRecord[])labelData.get(origEdge);
            for (int i = 0; i < ports.length; i++) {
                NodeRecord record = records[i];
                byte flags = record.getFlags();
                // Example: flags 0x12 has bit 2 set, so the label is included, and its 0x10 bit
                // later makes its placer flexible; flags 0x10 alone is skipped.
                if (((flags & 1) != 0) || ((flags & 2) != 0)) {
                    Layouter portLayouter = (Layouter)ports[i];
                    portLayouter.setLabelPlacer(new LabelPlacer(record, e));
                    portLayouter.setLabelFlags(record.getFlags());
                    layouters.add(portLayouter);
                }
            }
            edges.next();
        }
        // With no selected labels the labeler is not run and no record changes.
        if (layouters.isEmpty()) {
            return;
        }
        layouter.setCostModel(new EdgeCost());
        // The empty node list means no node labels are placed; only the collected edge ports are
        // labeled.
        layouter.labelSubset(copy, new NodeList2(), layouters);
        edges = copy.edges();
        while (edges.ok()) {
            Edge e = edges.edge();
            Edge origEdge = (Edge)copy.getOriginalEdge(e);
            // Ports, edges and geometry here all come from the copy.
            ContourContext[] ports = copy.getEdgePorts(e);
            NodeRecord[] records = (NodeRecord[])labelData.get(origEdge);
            for (int i = 0; i < ports.length; i++) {
                NodeRecord record = records[i];
                byte flags = record.getFlags();
                if (((flags & 1) != 0) || ((flags & 2) != 0)) {
                    ContourContext port = ports[i];
                    // Turns the port data chosen by the labeler into a point, using the record's
                    // size and the copy's edge and end node geometry.
                    Point position = port.getLabelPlacer().getLayout(new Dimension(record.getWidth(), record.getHeight()), copy.getEdgeLayout(e),
                                                             copy.getNodeLayout(e.source()), copy.getNodeLayout(e.target()), port.getData());
                    record.setPosition(position.x, position.y);
                }
            }
            edges.next();
        }
    }

    /**
     * Ties one label record to its copied edge; the LabelCost is built with 1 when the record is
     * flexible and 0 otherwise.
     */
    private static class LabelPlacer implements EdgeLabelPlacer {
        LabelCost cost;
        NodeRecord labelData;
        Edge edge;

        LabelPlacer(NodeRecord record, Edge e) {
            edge = e;
            labelData = record;
            if (isFlexible()) {
                cost = new LabelCost((byte) 1);
            } else {
                cost = new LabelCost((byte) 0);
            }
        }

        boolean isFlexible() {
            byte flags = labelData.getFlags();
            return ((flags & 0x10) != 0) || ((flags & 0x20) != 0);
        }

        public Object evaluate(Rect box, EdgeLayout layout, Bounds source, Bounds target) {
            throw new UnsupportedOperationException();
        }

        /**
         * Scores the record's current rectangle against the geometry in the edge's own graph,
         * which in placeLabels is the copy.
         */
        public Object evaluateEdge() {
            GraphModel graph = (GraphModel)edge.getGraph();
            EdgeLayout layout = graph.getEdgeGeometry(edge);
            Bounds source = graph.getNodeGeometry(edge.source());
            Bounds target = graph.getNodeGeometry(edge.target());
            return cost.evaluate(new Rect(labelData.getX(), labelData.getY(), labelData
                      .getWidth(), labelData.getHeight()), layout, source, target);
        }

        /**
         * Mode is the low three flag bits: 1 keeps only candidates scoring below the current
         * position, 2 only those above, and other values skip that test. Kind 3 candidates need
         * flag 0x10 and kind 4 need 0x20. Example: flags 0x11 give mode 1, so a candidate of value
         * 0.4 against a base of 0.6 survives unless its kind is 4. The current position is then
         * added as a candidate, fixed when the record is not flexible.
         */
        public NodeList2 generateCandidates(ContourContext port, EdgeLayout layout, Bounds source, Bounds target) {
            LabelCost.Cost base = (LabelCost.Cost)cost.evaluate(new Rect(labelData.getX(), labelData.getY(), labelData
                                                                                              .getWidth(), labelData.getHeight()), layout, source, target);
            NodeList2 candidates = cost.generateCandidates(port, layout, source, target);
            int mode = labelData.getFlags() & 7;
            int modeFlags = labelData.getFlags() & 0x38;
            // drop the candidates that the label's flags rule out
            for (ListCell cell = candidates.first(); cell != null; cell = cell.next()) {
                LabelCost.Cost candidate = (LabelCost.Cost)((LabelShape)cell.info()).getData();
                if (mode == 1) {
                    if (candidate.value() >= base.value()) {
                        candidates.remove(cell);
                        continue;
                    }
                } else if (mode == 2) {
                    if (candidate.value() <= base.value()) {
                        candidates.remove(cell);
                        continue;
                    }
                }
                if ((modeFlags & 0x10) == 0 && candidate.kind() == 3) {
                    candidates.remove(cell);
                } else if ((modeFlags & 0x20) == 0 && candidate.kind() == 4) {
                    candidates.remove(cell);
                }
            }
            candidates.add(new LabelShape(new Point(labelData.getX(), labelData.getY()), new Dimension(labelData.getWidth(),
                                                                                              labelData.getHeight()), base,
                                                                                              port, !isFlexible()));
            return candidates;
        }

        public Point getLayout(Dimension size, EdgeLayout layout, Bounds source, Bounds target, Object data) {
            return cost.getLayout(size, layout, source, target, data);
        }
    }

    /**
     * Ranks candidates for the labeler: flag 1 favors high cost values (0.8 costs 0.2), flag 2
     * favors low ones (0.8 costs 0.8), and with neither bit the cost is the distance from 0.5 plus
     * 0.5, so 0.5 costs 0.5 and 0.8 costs 0.8. Flag 1 wins if both bits are set; non-port models
     * cost 1.0 and non-Cost data 0.9.
     */
    class EdgeCost implements ColorOptimizer {
        public double edgeCost(Instruction ha) {
            if (!(ha.getModel() instanceof ContourContext)) {
                return 1.0;
            }
            byte flags = ((ContourContext)ha.getModel()).getLabelFlags();
            Object o = ha.getData();
            if (o instanceof LabelCost.Cost) {
                LabelCost.Cost cost = (LabelCost.Cost)o;
                if ((flags & 1) != 0) {
                    return 1.0 - cost.value();
                } else if ((flags & 2) != 0) {
                    return cost.value();
                } else {
                    return Math.abs(0.5 - cost.value()) + 0.5;
                }
            } else {
                return 0.9;
            }
        }
    }
}
