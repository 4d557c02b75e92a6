/*
 * Lays out a tree whose children alternate between two stacks, and places the last child apart
 * from them when specialLastChild is set. setEdgeTypes gives each child a side label by its
 * position in the parent's edge list: 0 for a special last child, otherwise 1 and 3 in turn.
 * layoutTree builds a node's box from its children's boxes using the same position rule. placeNode
 * then pins the wire of the node's incoming edge according to that side and the node's bend kind.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.geom.BorderLine;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;

public class SpecialLastChildLayouter extends Layouter {

	public SpecialLastChildLayouter() {
		this(Layouter.Config.DEFAULT);
	}

	public SpecialLastChildLayouter(Layouter.Config config) {
		super(config);
	}

	public void setEdgeTypes(Node2 parent, Adjacency adjacency) {
		// graph is held only while the loop runs and is cleared in finally, even if labeling
		// throws.
		graph = (GraphModel) parent.graph();
		try {
			// idx is compared with degree − 1, so the last edge in firstEdge/nextEdge order is the
			// one treated specially.
			int last = parent.degree() - 1;
			int idx = 0;
			boolean even = true;
			for (Edge ie = parent.firstEdge(); ie != null; ie = ie.nextEdge()) {
				Node2 child = ie.target();

				int side;
				if (specialLastChild && idx == last) {
					side = 0;
				} else if (even) {
					side = 1;
				} else {
					side = 3;
				}

				// Flips after every edge, the special one included, e.g. four children with
				// specialLastChild get 1, 3, 1, 0.
				even = !even;

				adjacency.setEdgeType(child, label((byte) side));
				idx++;
			}
		} finally {
			graph = null;
		}
	}

	/**
	 * Sides come from the position rule in setEdgeTypes, so this route is rejected.
	 */
	protected byte computeSide(Node2 node) {
		throw new IllegalStateException("Should not be called");
	}

	protected LayoutBox layoutTree(Node2 node, byte side) {
		LayoutBox superBox = newBox(node);
		LayoutBox box = newBox(node);

		if (node.degree() == 0) {
			placeNode(node, side, superBox);
			return superBox;
		}

		Edge firstEdge = node.firstEdge();
		if (firstEdge == null) {
			return superBox;
		}

		Point3 targetEndA = portOf(firstEdge);
		// Lines A and B start at the box's x plus half the spacing, and C and D at the x of the
		// first edge's port; each non-special child attaches to C or D and is moved along A or B.
		BorderLine targetLineA = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, box.getX() + spacing / 2.0);
		BorderLine targetLineB = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, box.getX() + spacing / 2.0);
		BorderLine targetLineC = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, targetEndA.getX());
		BorderLine targetLineD = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, targetEndA.getX());

		boolean first = true;
		int last = node.degree() - 1;
		int idx = 0;
		for (EdgeCursor outEdge = node.outEdges(); outEdge.hasNext();) {
			Edge e = outEdge.edge();
			Node2 child = e.target();

			LayoutBox cbox = boxOf(child);

			// The special last child's right edge is placed at the port x (left = port x − width),
			// and its top is set to the smaller of its extents against A and B, minus spacing.
			if (specialLastChild && idx == last) {
				double xTrans = targetEndA.getX() - cbox.width();
				cbox.setLeft(xTrans);
				cbox.setTop(Math.min(cbox.extent(0, targetLineA), cbox.extent(0, targetLineB)) - spacing);
				Wiring.Wire wire = wireFor(e, cbox);
				cbox.settle();
				wire.apply();
			} else if (first) {
				cbox.attachTo(targetLineC, spacing);
				Wiring.Wire wire = wireFor(e, cbox);
				wire.routeAt(0);
				cbox.settle();
				cbox.moveAlong(targetLineA, spacing);
				wire.apply();
				cbox.detach(targetLineA);
				// Toggling first makes the other children alternate between the C/A and D/B pairs,
				// in step with the 1/3 alternation of setEdgeTypes.
				first = !first;

			} else {
				cbox.attachFrom(targetLineD, spacing);
				Wiring.Wire wire = wireFor(e, cbox);
				wire.routeFrom(0);
				cbox.settle();

				cbox.moveAlong(targetLineB, spacing);
				wire.apply();
				cbox.detach(targetLineB);
				first = !first;
			}
			superBox.addChild(cbox);

			++idx;

			outEdge.next();
		}

		placeNode(node, side, superBox);

		return superBox;
	}

	private void placeNode(Node2 node, byte side, LayoutBox box) {
		Edge inEdge = node.parentEdge();
		// The root has no incoming edge, so nothing is pinned and its box is not settled here.
		if (inEdge == null)
			return;

		BendFactory factory = bendFactoryOf(node);

		Wiring.WireBuilder wire = wireBuilder(node, box);

		// Side and bend kind decide which ends of the incoming wire are fixed; combinations not
		// listed leave it unpinned, except side 2, whose default fixes the left end at 1.
		switch (side) {
		case 0: {
			switch (factory.kind()) {
			case 2: {
				wire.fixBottom(0, true);
				wire.fixLeft(0, true);
			}
				break;

			case 4: {
				wire.fixLeft(0, true);
			}
				break;

			case 8: {
				wire.fixRight(0, true);
			}
				break;
			}
		}
			break;

		case 1: {
			switch (factory.kind()) {
			case 1: {
				wire.fixTop(0, true);
			}
				break;

			case 2: {
				wire.fixBottom(0, true);
			}
				break;

			case 8: {
				wire.fixRight(0, true);
				wire.fixTop(1, true);
			}
				break;
			}
		}
			break;

		case 2: {
			switch (factory.kind()) {
			case 1: {
				wire.fixTop(0, true);
				wire.fixRight(1, true);
			}
				break;

			case 2: {
				wire.fixBottom(0, true);
				wire.fixLeft(1, true);
			}
				break;

			case 8: {
				wire.fixRight(1, true);
			}
				break;

			default:
				wire.fixLeft(1, true);
			}
		}
			break;

		case 3: {
			switch (factory.kind()) {
			case 1: {
				wire.fixTop(0, true);
			}
				break;

			case 2: {
				wire.fixBottom(0, true);
			}
				break;

			case 4: {
				wire.fixLeft(0, true);
				wire.fixTop(0, true);
			}
				break;
			}
		}
			break;
		}

		box.settle();
	}

	public boolean isSpecialLastChild() {
		return specialLastChild;
	}

	public void setSpecialLastChild(boolean specialLastChild) {
		this.specialLastChild = specialLastChild;
	}

	public java.util.Comparator getChildComparator() {
		return null;
	}

	/**
	 * On by default; when off, every child follows the alternating rule, the last one included.
	 */
	private boolean specialLastChild = true;
}
