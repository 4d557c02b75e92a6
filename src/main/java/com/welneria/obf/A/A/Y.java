package com.welneria.obf.A.A;

/**
 * Node of a graph.
 */
public interface Y {
}
