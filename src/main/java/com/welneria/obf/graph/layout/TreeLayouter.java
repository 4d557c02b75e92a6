/*
 * Lays out graphs that form a rooted tree and throws NotTreeException for any other graph. The
 * tree check can first hide the nodes that NodeFilter accepts. When no label or spacing option
 * differs from its default, a BasicTreeLayouter gets the plain distance, ordering and placement
 * settings, and EdgeCosts runs afterwards. Otherwise per-node providers holding a shared settings
 * template, the child comparator and an optional port placer are registered for one run of a
 * label-aware GenericTreeLayouter, then disposed. The label setters also install, configure and
 * enable or disable the inherited label stage.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.paths.PathDecomposer;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NotTreeException;
import com.welneria.obf.graph.geom.Point;
import com.welneria.layout.orient.EdgeCosts;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.LabelLayoutTranslator;
import com.welneria.obf.graph.layout.Layouter;
import com.welneria.layout.orient.RouterStage;
import com.welneria.obf.graph.layout.filter.LabelKeys;
import com.welneria.obf.graph.layout.filter.NodeFilter;
import com.welneria.obf.graph.util.GraphPruner;

import java.util.Comparator;

public class TreeLayouter extends Layouter {

    //~ Static fields/initializers ------------------------------------------------------

    public static final int MODE_OFF = 0;
    /**
     * Only MODE_ON changes behaviour here: it makes a non-default parentSpacingFactor count as a
     * reason for special handling.
     */
    public static final int MODE_ON = 1;
    /**
     * With PLACEMENT_NONE, or any value other than the two below, no child placer is stored.
     */
    public static final int PLACEMENT_NONE = 0;
    public static final int PLACEMENT_STACKED = 1;
    public static final int PLACEMENT_SPREAD = 2;

    /**
     * needsSpecialHandling compares these defaults with exact double equality, so any other value
     * chooses the label-aware path.
     */
    static final double DEFAULT_PARENT_RATIO = 0.3d;
    static final double DEFAULT_CHILD_RATIO = 0.5d;

    //~ Instance fields ----------------------------------------------------------------

    private Comparator childComparator = new ChildOrderComparator();
    /**
     * Defaults to 0, which is PLACEMENT_NONE.
     */
    private int placementStyle;
    /**
     * Defaults to 0, which is MODE_OFF.
     */
    private int rootPolicy;
    /**
     * Starts true, so the constructor leaves plain edge routing switched off.
     */
    private boolean treeEdgeFiltering = true;
    private double nodeDistance = 20;
    private double levelDistance = 40;
    private boolean labelsAlongEdges;
    private boolean compactLabels;
    private double parentSpacingFactor = DEFAULT_PARENT_RATIO;
    private double childSpacingFactor = DEFAULT_CHILD_RATIO;
    /**
     * Compared by reference with Config.DEFAULT when choosing the layout path.
     */
    private BaseNodePlacer.Config labelPosition = BaseNodePlacer.Config.DEFAULT;

    //~ Constructors -------------------------------------------------------------------

    public TreeLayouter() {
        setPlainEdgeRouting(!treeEdgeFiltering);
    }

    //~ Methods ------------------------------------------------------------------------

    public boolean isTree(GraphModel graph) {
        // Stays null unless filtering applies, so nothing has to be restored in that case.
        GraphPruner pruner = null;

        // nodes accepted by the filter are hidden during the tree check
        if (treeEdgeFiltering && NodeFilter.isTreeNode(graph)) {
            pruner = new GraphPruner(graph);

            NodeFilter nodeFilter = new NodeFilter(graph);

            for (NodeIterator nit = graph.nodes(); nit.valid(); nit.next()) {
                Node n = nit.node();

                // Accepted nodes are handed to the pruner before the traversal, and removePending
                // runs once the result is known.
                if (nodeFilter.accepts(n)) {
                    pruner.removeNode(n);
                }
            }
        }

        boolean result = PathDecomposer.isRootedTreeByTraversal(graph);

        if (pruner != null) {
            pruner.removePending();
        }

        return result;
    }

    /**
     * Specifies whether nodes accepted by {@link NodeFilter} are filtered for graphs
     * for which {@link NodeFilter#isTreeNode(GraphModel)} holds. Plain edge routing is
     * enabled exactly when this is switched off. <br>
     *
     * @param treeEdgeFiltering <code>true</code> if filtering may be used;
     *        <code>false</code> otherwise
     */
    public void setTreeEdgeFiltering(boolean treeEdgeFiltering) {
        this.treeEdgeFiltering = treeEdgeFiltering;

        // plain edge routing if no tree edge filtering
        setPlainEdgeRouting(!treeEdgeFiltering);
    }

    /**
     * Indicates whether nodes accepted by {@link NodeFilter} are filtered for graphs
     * for which {@link NodeFilter#isTreeNode(GraphModel)} holds. <br>
     *
     * @return <code>true</code> if filtering may be used; <code>false</code> otherwise
     */
    public boolean getTreeEdgeFiltering() {
        return treeEdgeFiltering;
    }

    public void doLayout(GraphModel graph) {
        // The tree test runs before any layout work, so a non-tree graph is left untouched.
        if (!isTree(graph)) {
            throw new NotTreeException("Graph is not a tree");
        }

        if (needsSpecialHandling(graph)) {
            layoutWithLabelPlacement(graph);
        } else {
            applyBasicLayout(graph);

            // EdgeCosts runs only after the basic layout, not on the label-aware path.
            new EdgeCosts().apply(graph);
        }
    }

    private boolean needsSpecialHandling(GraphModel graph) {
        // Any single condition is enough. For example, childSpacingFactor 0.6 triggers it, while
        // parentSpacingFactor 0.4 with MODE_OFF does not.
        return (labelPosition != BaseNodePlacer.Config.DEFAULT) || labelsAlongEdges || compactLabels
                || hasEdgeLabels(graph) || (childSpacingFactor != DEFAULT_CHILD_RATIO)
                || ((rootPolicy == MODE_ON) && (parentSpacingFactor != DEFAULT_PARENT_RATIO));
    }

    private boolean hasEdgeLabels(GraphModel graph) {
        // Edge labels are looked for only under the same conditions that make isTree filter nodes.
        // The method returns at the first node the label provider contains.
        if (treeEdgeFiltering && NodeFilter.isTreeNode(graph)) {
            CostFunction dpLabels = graph.getDataProvider(
                    LabelKeys.RouterKeys);

            for (NodeIterator nit = graph.nodes(); nit.valid(); nit.next()) {
                if (dpLabels.contains(nit.node())) {
                    return true;
                }
            }
        }

        return false;
    }

    private void applyBasicLayout(GraphModel graph) {
        // A new layouter is built on every call, and it gets the five current settings.
        BasicTreeLayouter layouter = new BasicTreeLayouter();

        layouter.setChildComparator(getChildComparator());
        layouter.setRootPolicy(getRootPolicy());
        layouter.setLevelDistance(getLevelDistance());
        layouter.setNodeDistance(getNodeDistance());
        layouter.setPlacementStyle(getPlacementStyle());

        layouter.layoutGraph(graph);
    }

    private void layoutWithLabelPlacement(GraphModel graph) {
        // Each map is registered as a provider under its key before the layout and disposed after
        // it. Every node receives the same three values.
        NodeIntMap layoutKeys = graph.createNodeMap();

        graph.setDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, layoutKeys);

        NodeIntMap sortedKeys = graph.createNodeMap();

        graph.setDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY, sortedKeys);

        NodeIntMap placerKeys = graph.createNodeMap();

        graph.setDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY, placerKeys);

        // labelPosition is passed for both constructor arguments.
        TreeSettings template = new TreeSettings(labelPosition, labelPosition);

        template.setLevelDistance(levelDistance);
        template.setNodeDistance(nodeDistance);
        template.setRootPolicy(rootPolicy);
        template.setParentSpacingFactor(parentSpacingFactor);
        template.setChildSpacingFactor(childSpacingFactor);
        // The template places labels along edges when either compactLabels or labelsAlongEdges is
        // set.
        template.setLabelsAlongEdges(compactLabels || labelsAlongEdges);

        ChildPlacer placer = null;

        // The switch has no default branch, so PLACEMENT_NONE or an unknown style stores null for
        // every node.
        switch (placementStyle) {
            case PLACEMENT_STACKED:
                placer = new StackChildrenPlacer();
                break;
            case PLACEMENT_SPREAD:
                placer = new SpreadChildrenPlacer();
                break;
        }

        for (NodeIterator nit = graph.nodes(); nit.valid(); nit.next()) {
            Node node = nit.node();

            layoutKeys.set(node, template);
            sortedKeys.set(node, childComparator);
            placerKeys.set(node, placer);
        }

        // Edge-label awareness follows compactLabels, node-label awareness follows
        // labelsAlongEdges, and compaction follows treeEdgeFiltering.
        LabelAwareLayouter layouter = new LabelAwareLayouter(this);

        layouter.setEdgeLabelsAware(compactLabels);
        layouter.setNodeLabelsAware(labelsAlongEdges);
        layouter.setCompact(treeEdgeFiltering);
        layouter.layoutGraph(graph);

        graph.disposeNodeMap(layoutKeys);
        graph.disposeNodeMap(sortedKeys);
        graph.disposeNodeMap(placerKeys);
        graph.removeDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY);
        graph.removeDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY);
        graph.removeDataProvider(GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY);
    }

    public void setChildComparator(Comparator childComparator) {
        this.childComparator = childComparator;
    }

    public Comparator getChildComparator() {
        return childComparator;
    }

    public void setPlacementStyle(int placementStyle) {
        this.placementStyle = placementStyle;
    }

    public int getPlacementStyle() {
        return placementStyle;
    }

    public void setRootPolicy(int rootPolicy) {
        this.rootPolicy = rootPolicy;
    }

    public int getRootPolicy() {
        return rootPolicy;
    }

    public void setNodeDistance(double nodeDistance) {
        this.nodeDistance = nodeDistance;
    }

    public double getNodeDistance() {
        return nodeDistance;
    }

    public void setLevelDistance(double levelDistance) {
        this.levelDistance = levelDistance;
    }

    public double getLevelDistance() {
        return levelDistance;
    }

    /**
     * Specifies whether labels should be placed along edges. The label stage is
     * enabled while this or compact labels are switched on. <br>
     *
     * @param labelsAlongEdges <code>true</code> if labels should be placed along
     *        edges; <code>false</code> otherwise
     */
    public void setLabelsAlongEdges(boolean labelsAlongEdges) {
        this.labelsAlongEdges = labelsAlongEdges;
        updateLabelLayouter();
    }

    /**
     * Indicates whether labels should be placed along edges. <br>
     *
     * @return <code>true</code> if labels should be placed along edges;
     *         <code>false</code> otherwise
     */
    public boolean getLabelsAlongEdges() {
        return labelsAlongEdges;
    }

    /**
     * Specifies whether this layout algorithm should compact edge labels. <br>
     *
     * @param compactLabels <code>true</code> if edge labels should be compacted;
     *        <code>false</code> otherwise
     */
    public void setCompactLabels(boolean compactLabels) {
        this.compactLabels = compactLabels;
        updateLabelLayouter();
    }

    /**
     * Indicates whether this layout algorithm should compact edge labels. <br>
     *
     * @return <code>true</code> if edge labels should be compacted; <code>false</code>
     *         otherwise
     */
    public boolean getCompactLabels() {
        return compactLabels;
    }

    /**
     * A fresh LabelLayoutTranslator is installed each time either flag is on. When both are off
     * the stage is only disabled, and the installed translator stays in place.
     */
    private void updateLabelLayouter() {
        if (compactLabels || labelsAlongEdges) {
            // install enabled label layouter
            setLabelStage(new LabelLayoutTranslator());

            RouterStage labelLayouter = getLabelStage();

            // must be label layout translator since we installed it
            if (!(labelLayouter instanceof LabelLayoutTranslator)) {
                // Thrown if getLabelStage does not return a LabelLayoutTranslator right after one
                // was installed.
                throw new IllegalStateException(
                    "No LabelLayoutTranslator registered");
            }

            ((LabelLayoutTranslator) labelLayouter).setCompactLabels(compactLabels);
            ((LabelLayoutTranslator) labelLayouter).setCompactLabelsInPlace(
                compactLabels);
            ((LabelLayoutTranslator) labelLayouter).setLabelsAlongEdges(labelsAlongEdges);
            setLabelStageEnabled(true);
        } else {
            // keep label layouter disabled
            setLabelStageEnabled(false);
        }
    }

    public double getParentSpacingFactor() {
        return parentSpacingFactor;
    }

    public void setParentSpacingFactor(double parentSpacingFactor) {
        this.parentSpacingFactor = parentSpacingFactor;
    }

    public double getChildSpacingFactor() {
        return childSpacingFactor;
    }

    public void setChildSpacingFactor(double childSpacingFactor) {
        this.childSpacingFactor = childSpacingFactor;
    }

    public void setLabelPosition(BaseNodePlacer.Config labelPosition) {
        this.labelPosition = labelPosition;
    }

    public BaseNodePlacer.Config getLabelPosition() {
        return labelPosition;
    }

    //~ Inner Classes ------------------------------------------------------------------

    private static abstract class ChildPlacer implements PortAssignment {
        public void place(GraphModel graph, Node v) {
            NodePlacer placer = (NodePlacer) graph.getDataProvider(
                    GenericTreeLayouter.NODE_PLACER_DPKEY).get(v);
            // Falls back to Config.DEFAULT when the stored placer is not a BaseNodePlacer.
            BaseNodePlacer.Config p = BaseNodePlacer.Config.DEFAULT;

            if (placer instanceof BaseNodePlacer) {
                p = ((BaseNodePlacer) placer).getConfig();
            }

            NodeLayoutInfo boxInfo = new NodeLayoutInfo(p.getMode(), graph.getBounds(v));

            // The incoming edge is handled before the outgoing ones. Both use the box built from
            // the node's bounds.
            placeLabel(v, graph, boxInfo);
            placeChildren(v, graph, boxInfo);
        }

        protected abstract void placeChildren(Node v, GraphModel graph,
                                              NodeLayoutInfo boxInfo);

        protected abstract void placeLabel(Node v, GraphModel graph,
                                           NodeLayoutInfo boxInfo);
    }

    private static class StackChildrenPlacer extends ChildPlacer {
        protected void placeChildren(Node v, GraphModel g, NodeLayoutInfo b) {
            for (EdgeCursor ec = v.outEdges(); ec.valid(); ec.next()) {
                // Every outgoing edge starts at the same point, half the node height from the
                // center along y.
                g.setEdgeStartOffset(ec.current(), new Point(0, b.height() / 2d));
            }
        }

        protected void placeLabel(Node v, GraphModel g, NodeLayoutInfo b) {
            Edge inEdge = v.parentEdge();

            if (inEdge != null) {
                // The parent edge ends half the node height from the center, on the side opposite
                // the children. A root, with no parent edge, is skipped.
                g.setEdgeEndOffset(inEdge, new Point(0, -b.height() / 2d));
            }
        }
    }

    private static class SpreadChildrenPlacer extends ChildPlacer {
        protected void placeChildren(Node v, GraphModel g, NodeLayoutInfo b) {
            int portCount = v.outDegree();
            // The width is split into outDegree + 1 gaps, with ports at -width/2 + k*delta. For
            // example, width 60 with 2 children gives delta 20 and ports at -10 and +10.
            double delta = b.width() / (portCount + 1);
            int pos = 0;

            for (EdgeCursor ec = v.outEdges(); ec.valid(); ec.next()) {
                g.setEdgeStartOffset(ec.current(),
                                     new Point(-b.width() / 2d + (++pos * delta),
                                                b.height() / 2d));
            }
        }

        protected void placeLabel(Node v, GraphModel g, NodeLayoutInfo b) {
            Edge inEdge = v.parentEdge();

            if (inEdge != null) {
                g.setEdgeEndOffset(inEdge, new Point(0, -b.height() / 2d));
            }
        }
    }

    private static class LabelAwareLayouter extends GenericTreeLayouter {
        /**
         * The margin passed to NodeLabelPlacement when labels are compacted.
         */
        private double labelMargin;
        /**
         * compactLabels is read live from the owner, so changes made after construction take
         * effect.
         */
        private final TreeLayouter owner;

        private LabelAwareLayouter(TreeLayouter owner) {
            this.owner = owner;
            this.labelMargin = 2;
        }

        protected SubtreeShape createNodeShape(Node forNode) {
            SubtreeShape result = super.createNodeShape(forNode);

            // When labels are compacted, node labels are fitted into the shape of each node.
            if (owner.compactLabels) {
                new NodeLabelPlacement(forNode, graph).place(result, (byte) 0,
                                                             labelMargin);
            }

            return result;
        }

        protected SubtreeShape computeSubtreeShape(Node rootOfSubtree) {
            SubtreeShape result;

            // with compacted labels the shape is computed without edge labels
            if (owner.compactLabels) {
                // The branch runs only when compactLabels is true, and then
                // setEdgeLabelsAware(compactLabels) has already set the flag to true, so switching
                // it back on restores the configured state.
                super.setEdgeLabelsAware(false);
                result = super.computeSubtreeShape(rootOfSubtree);
                super.setEdgeLabelsAware(true);
            } else {
                result = super.computeSubtreeShape(rootOfSubtree);
            }

            return result;
        }
    }
}

// ---------------------------------------------------------------------------------------
//				end of file
// ---------------------------------------------------------------------------------------
