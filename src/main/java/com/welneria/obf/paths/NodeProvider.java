/*
 * Declares one method yielding a node iterator for a graph.
 */
package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.NodeIterator;

public interface NodeProvider {
	NodeIterator nodeIterator(Graph g);
}
