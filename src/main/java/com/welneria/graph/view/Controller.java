package com.welneria.graph.view;

/**
 * Drives the editing of a graph view by switching between modes.
 */
public interface Controller {
}
