package com.welneria.layout.organic;

/**
 * Scores node positions.
 *
 */
interface PositionScorer {

	/**
	 * Performs the actual scoring.
	 *
	 * @param node
	 * @param state
	 * @return the score value
	 */
	double score(NodeInfo node, LayoutState state);

}
