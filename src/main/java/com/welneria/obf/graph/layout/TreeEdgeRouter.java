/*
 * Builds a single-node box for tree layouts. route wraps the node's row part in a LayoutBox, pins
 * the incoming wire according to the node's side and the bend kind of its parent edge, and ends
 * the wire in the direction the side selects. It returns the closed box as a part, while
 * setEdgeTypes and getRouteLabel do nothing.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;

public class TreeEdgeRouter implements EdgeRouterInterface {

	public TreeEdgeRouter() {
	}

	public void setEdgeTypes(Node2 parent, Adjacency adjacency) {
	}

	public LayoutStep getRouteLabel(Ordering ord, GraphModel graph, Node2 v) {
		return null;
	}

	public Ordering.OrderingPart route(CostFunction rows, CostFunction cols, GraphModel graph, Node2 this_, byte side) {

		// rows must map this_ to an Ordering.OrderingPart, or the cast fails.
		Ordering.OrderingPart superBox = (Ordering.OrderingPart) rows.get(this_);
		LayoutBox nodeBox = new LayoutBox(Layouter.Config.DEFAULT, superBox);
		Wiring.WireBuilder wire = new Wiring.WireBuilder(nodeBox, nodeBox);

		nodeBox.settle();

		Edge inEdge = this_.parentEdge();

		BendFactory factory;
		// The root has no parent edge and ofEdge may return null; both fall back to bend kind 0,
		// which matches no case below, so nothing is pinned for them.
		if (inEdge == null) {
			factory = BendFactory.of((byte) 0);
		} else {
			factory = BendFactory.ofEdge(graph, inEdge);
			if (factory == null) {
				factory = BendFactory.of((byte) 0);
			}
		}

		// The side sets the wire's end direction (0 right, 1 down, 2 left, 3 up); any other side
		// neither pins nor ends the wire.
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

			wire.endRight(1);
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
				wire.fixTop(0, true);
			}
				break;
			}

			wire.endDown(1);
		}
			break;

		case 2: {
			switch (factory.kind()) {
			case 1: {
				wire.fixTop(0, true);
				wire.fixRight(1, true);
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

			wire.endLeft(1);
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

			wire.endUp(1);
		}
			break;

		} // switch

		// Settled again after the wire changes, then closed before it is turned into a part.
		nodeBox.settle();

		nodeBox.close();

		return nodeBox.toPart();
	}

}
