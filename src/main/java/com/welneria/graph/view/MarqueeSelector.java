package com.welneria.graph.view;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.tree.AreaIndex;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * <code>MarqueeSelector</code> selects the nodes, bends and edges of the graph that lie within a rectangular selection region.
 */
public class MarqueeSelector extends SelectionBoxMode {
	/**
	 * Constructs a new marquee selector using the specified view context.
	 * 
	 * @param ctx The view context
	 */
	public MarqueeSelector(ViewContext ctx) {
		super(ctx);
	}

	/**
	 * Constructs a new marquee selector with no context.
	 */
	public MarqueeSelector() {
	}

	/**
	 * Performs the graph selection operation based on the <i>bounds</i> and the additive setting. If not <i>additive</i>, the
	 * selection is cleared and the contained nodes and bends are selected. If <i>additive</i>, either the edges that intersect the
	 * <code>bounds</code> or the contained nodes and bends are selected, depending on the current edge selection.
	 * 
	 * @param bounds The selection rectangle
	 * @param additive True if the current selection is to be retained, or false if replaced
	 */
	protected void applySelection(Rectangle bounds, boolean additive) {
		Graph graph = getGraph();
		// Changes are batched between beginUpdate and endUpdate so listeners see a single update.
		graph.beginUpdate();
		if (!additive) {
			graph.clearSelection();

			// not additive so replace the selection with the contained nodes and bends
			selectContained(bounds);
		} else {
			// In additive mode, when edges are already selected, only intersecting edges are added
			// and nodes and bends are left as they are.
			if (graph.getSelectedEdges().isValid()) {
				selectHitGroups(bounds);
			} else {
				selectContained(bounds);
			}
		}
		graph.endUpdate();
		graph.disposePainters();
	}

	/**
	 * Performs a sequential walk of the nodes and bends, selecting those that lie in the marquee <i>bounds</i>.
	 * 
	 * @param bounds The selection rectangle
	 */
	void selectContained(Rectangle2D bounds) {
		Graph graph = getGraph();
		NodeIterator nodeCursor;
		BendCursor handleCursor;

		double left = bounds.getX(), top = bounds.getY(), width = bounds.getWidth(), height = bounds.getHeight();
		Node2 node;
		Handle handle;

		nodeCursor = graph.getNodes();
		while (nodeCursor.isValid()) {
			node = nodeCursor.node();

			// select the contained nodes
			if (isEdgeInside(node, bounds))
				SelectionHelper.selectNode(graph, node);

			// next node
			nodeCursor.next();
		}

		// select the contained bend handles
		handleCursor = graph.getNodeCursor();
		while (handleCursor.isValid()) {
			handle = handleCursor.bend();

			if (isLabelInside(handle, bounds))
				handle.setSelected(true);

			// next handle
			handleCursor.next();
		}
	}

	/**
	 * Performs a sequential walk of the edges, selecting those that intersect the marquee <i>bounds</i>.
	 * 
	 * @param bounds The selection rectangle
	 */
	void selectHitGroups(Rectangle2D bounds) {
		Graph graph = getGraph();
		EdgeCursor edgeCursor = graph.getEdges();
		while (edgeCursor.isValid()) {
			if (isGroupHit(edgeCursor.edge(), bounds))
				graph.setEdgeSelected(edgeCursor.edge(), true);

			// next edge
			edgeCursor.next();
		}
	}

	protected boolean isEdgeInside(Node2 node, Rectangle2D bounds) {
		Graph graph = getGraph();
		Figure shape = getGraph().nodeRealizerOf(node);

		AreaIndex index = AreaIndex.forGraph(graph);
		// Nodes held in the area index must lie fully inside the marquee; all others are tested by
		// the figure's own isWithin.
		if (index != null && index.contains(node)) {
			return bounds.contains(shape.getLeft(), shape.getTop(), shape.getWidth(), shape.getHeight());
		} else
			return shape.isWithin(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	protected boolean isGroupHit(Edge edge, Rectangle2D bounds) {
		// Passing false to intersects asks for a plain bounds overlap, not containment.
		return getGraph().edgeRealizerOf(edge).intersects(bounds, false);
	}

	protected boolean isLabelInside(Handle handle, Rectangle2D bounds) {
		return handle.isInside(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}
}
