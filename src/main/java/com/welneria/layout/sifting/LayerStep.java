package com.welneria.layout.sifting;

import com.welneria.layout.orient.GraphModel;

/**
 * A single step run on the layered graph.
 */
public interface LayerStep {

    /**
     * Registers receive any values the step produces.
     */
    public abstract void apply(GraphModel graph, BlockGraph layout, Analysis layering, RegisterSink registers);
    
}
