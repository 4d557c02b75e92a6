package com.zendeno.frontend.graph.layout.actions;

import com.welneria.layout.circular.CircularLayout;
import com.welneria.layout.hierarchic.HierarchicLayouter;
import com.welneria.obf.graph.layout.EdgeRouter;
import com.welneria.obf.graph.layout.RadialLayout;
import com.welneria.obf.graph.view.Graph;
import com.welneria.orthogonal.OrthogonalLayouter;

/**
 * The four layouts of the graph views (call graph, lock graphs), by the numbers of
 * GraphView.LAYOUT_HIERARCHIC, LAYOUT_CIRCULAR, LAYOUT_ORTHOGONAL and LAYOUT_RADIAL.
 */
public final class GraphLayouts {

    private GraphLayouts() {
    }

    /** A new layouter for a layout number; unknown numbers give the hierarchic layout. */
    public static EdgeRouter create(int layoutStyle) {
        // Every number other than circular, orthogonal or radial, including 0 and negative
        // numbers, falls through to hierarchic.
        switch (layoutStyle) {
            case GraphView.LAYOUT_CIRCULAR:
                return new CircularLayout();
            case GraphView.LAYOUT_ORTHOGONAL:
                return new OrthogonalLayouter();
            case GraphView.LAYOUT_RADIAL:
                return new RadialLayout();
            case GraphView.LAYOUT_HIERARCHIC:
            default:
                return new HierarchicLayouter();
        }
    }

    /**
     * Lays the graph out; an empty graph or one the layout cannot handle is left as it is.
     */
    public static void apply(Graph graph, int layoutStyle) {
        // A null or empty graph returns before any layouter is created.
        if (graph == null || graph.nodeCount() == 0) {
            return;
        }
        EdgeRouter layouter = create(layoutStyle);
        // A layout that rejects the graph is replaced by the hierarchic one. The replacement is
        // not checked with isApplicable again.
        if (!layouter.isApplicable(graph)) {
            layouter = new HierarchicLayouter();
        }
        layouter.layout(graph);
    }
}
