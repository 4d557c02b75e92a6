/*
 * Contract for placing layers, measuring the cost between a source and a target node within a
 * layer, and refining a layering.
 */
package com.welneria.layout.sifting;

import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Node2;

public interface SlackCalculator {
	void placeLayers(GraphModel graph, BlockGraph targetMapping, Analysis layout);

	double measureCost(GraphModel graph, Layer edgeRock, Analysis layout, Node2 source, Node2 target);
	
	void refineLayers(GraphModel graph, BlockGraph bg, Analysis layout);
}
