/*
 * Tests the graph for planarity first and hands it to the supplied handler only when that test
 * fails. getResult reads from whichever of the two ran, so planarize must be called before it.
 */
package com.welneria.planarization;

import com.welneria.model.ArcList;

public class PlanarizationDispatcher implements PlanarizationHandler {

	PlanarizationHandler handler = null;

	/**
	 * 0 before planarize, 1 when the graph tested planar, 2 when the handler planarized it.
	 */
	private int state = 0;

	private PlanarityTester planarityTester;

	public PlanarizationDispatcher(PlanarizationHandler handler) {
		if (handler == null)
			throw new IllegalArgumentException(
					"You must specify a handler for non-planar graphs!");

		this.handler = handler;
		planarityTester = new PlanarityTester();
	}

	public void planarize(RoutingGraph graph) {
		if (planarityTester.isPlanar(graph))
			state = 1;
		else {
			handler.planarize(graph);
			state = 2;
		}
	}

	public ArcList getResult() {
		if (state == 0) {
			throw new RuntimeException(
					"Invalid Execution Order: call 'createPlanarization' first!");
		}
		// State 2 reads the handler's result, because the tester did not produce one.
		if (state == 1)
			return planarityTester.getResult();
		else
			return handler.getResult();
	}
}
