/*
 * Wraps another layout stage: layout runs the wrapped stage first and then moves the nodes of each
 * row vertically so that their alignment points lie on one line, while prepare and the distance
 * setters are passed straight through. Each node's offset comes from a cost function looked up in
 * the node's graph under ALIGNMENT_POINT_KEY and is 0 when none is registered. Rows below a row
 * that became deeper are pushed down by the accumulated extra depth. The nested cost functions
 * return signed half widths or heights of a node and require the node's graph to be a GraphModel.
 */
package com.welneria.layout.hierarchic.align;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.util.CostFunctionAdapter;

public class AlignmentDecorator implements LayoutStage
{

    /**
     * Lookup key for a CostFunction that gives each node's alignment point as an offset from its
     * center; during alignment the center y is set to the row line minus this offset.
     */
    public final static Object ALIGNMENT_POINT_KEY = "y.layout.hierarchic.AlignmentDrawer.NODE_ALIGNMENT_POINT_DPKEY";

    public static final class PositiveHalfWidth extends CostFunctionAdapter
    {
        public double getDouble(final Object w)
        {
            final Node2 node = (Node2) w;
            return 0.5 * ((GraphModel) node.getGraph()).getWidth(node);
        }
    }

    public static final class NegativeHalfWidth extends CostFunctionAdapter
    {
        public double getDouble(final Object w)
        {
            final Node2 node = (Node2) w;
            return -0.5 * ((GraphModel) node.getGraph()).getWidth(node);
        }
    }

    public static final class NegativeHalfDepth extends CostFunctionAdapter
    {
        public double getDouble(final Object w)
        {
            final Node2 node = (Node2) w;
            return -0.5 * ((GraphModel) node.getGraph()).getHeight(node);
        }
    }

    public static final class NegativeHalfHeight extends CostFunctionAdapter
    {
        public double getDouble(final Object w)
        {
            final Node2 node = (Node2) w;
            return -0.5 * ((GraphModel) node.getGraph()).getHeight(node);
        }
    }

    private LayoutStage layouter;

    public AlignmentDecorator(final LayoutStage layouter)
    {
        // Rejected here so that every delegating call below can use the field without a null
        // check.
        if (layouter == null) { throw new NullPointerException(); }
        this.layouter = layouter;
    }

    /**
     * Moves the nodes of each row vertically so that their alignment points lie
     * on one line; following rows are shifted by the extra depth this needs.
     */
    protected void alignRows(final GraphModel graph, final NodeList[] rows)
    {
        // Extra depth added by the rows aligned so far; each later row's line is shifted by this
        // amount.
        double prevMaxDepth = 0;
        for (int i = 0; i < rows.length; i++)
        {
            final NodeIterator iter = rows[i].nodes();

            double ypos = 0.0;
            double currentMax = -Double.MAX_VALUE;
            double currentMin = Double.MAX_VALUE;
            double max = 0;
            double min = 0;
            // Collects the row's vertical span and the largest extents above (max) and below (min)
            // the alignment line; both start at 0, so they never go negative.
            for (iter.toFirst(); iter.ok(); iter.next())
            {
                final Node2 node = iter.node();
                final Bounds box = graph.getBounds(node);
                currentMin = Math.min(currentMin, box.getY());
                currentMax = Math.max(currentMax, box.getY() + box.getHeight());
                final double nonscaledAlignmentPoint = getAlignmentOffset(node);
                max = Math.max(max, 0.5 * box.getHeight() + nonscaledAlignmentPoint);
                min = Math.max(min, 0.5 * box.getHeight() - nonscaledAlignmentPoint);
            }
            // A row with no nodes leaves the span at its initial values and is skipped.
            if (currentMax < currentMin)
            {
                continue;
            }

            // Example: two nodes with offset 0 and heights 10 and 30, in a row spanning y 0 to 30,
            // give max 15 and min 15, so the line is at 15 and the depth grows by 30 - 30 = 0.
            ypos = currentMin + prevMaxDepth + max;
            prevMaxDepth += max + min - (currentMax - currentMin);

            for (iter.toFirst(); iter.ok(); iter.next())
            {
                final Node2 node = iter.node();
                final double nonscaledAlignmentPoint = getAlignmentOffset(node);
                // Only y changes; the x coordinate set by the wrapped stage is kept.
                graph.setNodeCenterXY(node, graph.getCenterX(node), ypos - nonscaledAlignmentPoint);
            }
        }
    }

    private static final double getAlignmentOffset(final Node2 v)
    {
        final CostFunction alignmentOffsetProvider = v.getGraph().lookup(ALIGNMENT_POINT_KEY);
        if (alignmentOffsetProvider == null)
        {
            return 0;
        }

        return alignmentOffsetProvider.getDouble(v);
    }

    public void layout(final GraphModel hierarchy, final NodeList[] layers, final CostFunction nip)
    {
        // Alignment must follow the wrapped layout, because it adjusts the positions that layout
        // assigns.
        this.layouter.layout(hierarchy, layers, nip);
        alignRows(hierarchy, layers);
    }

    public void prepare(final NodeIntMap ranks)
    {
        this.layouter.prepare(ranks);
    }

    public void setNodeDistance(final double d)
    {
        this.layouter.setNodeDistance(d);
    }

    public void setLayerDistance(final double d)
    {
        this.layouter.setLayerDistance(d);
    }

    public void setSiblingDistance(final double d)
    {
        this.layouter.setSiblingDistance(d);
    }

    public void setEdgeDistance(final double d)
    {
        this.layouter.setEdgeDistance(d);
    }
}
