package com.welneria.layout.sifting;

/**
 * Data provider keys used for graph based sequence constraints.
 */
class SequenceKeys {

	/**
	 * String literal keys, so equal texts share one interned instance across all uses.
	 */
	final static Object idToNodeKey = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.ID_2_NODE_DPKEY";
	final static Object headTailKey = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.HEAD_TAIL_DPKEY";
	
}
