/*
 * Combines the Weighted and Labeled contracts into one type with no extra members.
 */
package com.welneria.obf.graph.util;

public interface WeightedElement extends Weighted, Labeled {

}
