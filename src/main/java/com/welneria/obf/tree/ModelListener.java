package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;

/**
 * Callback for changes in the model.
 */
public interface ModelListener {
    /**
     * The parent flag distinguishes a parent change from other edge changes.
     */
    void onNodeChanged(Edge edge, boolean parent,
                       Node2 source, Node2 target);
}
