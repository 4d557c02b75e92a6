/*
 * Pairs a NodeList2 of elements with a double weight.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.NodeList2;

class WeightedPath extends NodeList2 {
	double weight;
}
