package com.welneria.layout.organic;

/**
 * This interface defines the callback interface for the {@link #placeNode(NodeInfo, LayoutState, MutableBounds)} method.
 */
public interface NodePlacer {

    /**
     * Shared tolerance for placers comparing positions.
     */
    public static final double TOLERANCE = 0.001;

    /**
     * Computes the bounds for the given node in this step.
     *
     */
    Bounds placeNode(NodeInfo node, LayoutState state,
            MutableBounds targetRect);
}
