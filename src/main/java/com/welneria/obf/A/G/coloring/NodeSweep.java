/*
 * Contract for a node work set that is filled, given per-node costs, and drained through nextNode.
 */
package com.welneria.obf.A.G.coloring;

import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.Node2;

interface NodeSweep {
	void init(NodeList sourceNodes);

	void add(Node2 n);

	void remove(Node2 n);

	boolean isEmpty();

	Node2 nextNode();

	void setCost(Node2 n, double cost);
}
