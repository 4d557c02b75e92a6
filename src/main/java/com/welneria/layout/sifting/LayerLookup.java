package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.Node2;

/**
 * Looks up the layered graph for a node.
 */
interface LayerLookup {

    /**
     * Returns the layered graph holding the given node.
     */
    public abstract BlockGraph layerOf(Node2 source);

}
