package com.welneria.graph.view;

/**
 * Realizer of an element that groups other elements.
 */
public interface Group {
}
