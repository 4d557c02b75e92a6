/*
 * Declares the callbacks a layered layout run invokes: prepare, with the graph, layered graph and
 * analysis; forward and backward routing of one node's edge inside a layer, with edge flags and a
 * register sink; four side-specific assignment passes; layer ranking; and a closing finish step.
 * The interface itself fixes no call order.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.layout.orient.GraphModel;

/**
 * Callbacks for the stages of a layered layout run.
 */
interface LayerPhase {

    public abstract void prepare(GraphModel graph, BlockGraph layout, Analysis layering);
    
    public abstract void routeForward(GraphModel graph, Layer layer, EdgeFlags highways, RegisterSink sink, Node2 node, Edge edge);

    public abstract void routeBackward(GraphModel graph, Layer layer, EdgeFlags highways, RegisterSink sink, Node2 node, Edge edge);

    public abstract void assignLeft(GraphModel graph, BlockGraph layout, Analysis layering, RegisterSink sink);

    public abstract void assignRight(GraphModel graph, BlockGraph layout, Analysis layering, RegisterSink sink);

    public abstract void assignTop(GraphModel graph, BlockGraph layout, Analysis layering, RegisterSink sink);

    public abstract void assignBottom(GraphModel graph, BlockGraph layout, Analysis layering, RegisterSink sink);
    
    public abstract void rankLayers(GraphModel graph, BlockGraph layout, Analysis layering, RegisterSink sink);

    public abstract void finish(GraphModel graph, BlockGraph layout, Analysis layering, RegisterSink sink);

}
