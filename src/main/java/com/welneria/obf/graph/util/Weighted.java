/*
 * Declares a single accessor returning an element's weight as a double.
 */
package com.welneria.obf.graph.util;

public interface Weighted {
    double getWeight();
}
