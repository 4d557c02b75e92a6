/*
 * Adds no state or behavior to Instruction: both constructors pass location, size, data and port,
 * plus the fixed flag in the second, straight to the superclass.
 */
package com.welneria.layout.orient;

import com.welneria.obf.graph.geom.Dimension;
import com.welneria.obf.graph.geom.Point;

public class LabelGraphEdge extends Instruction {
    public LabelGraphEdge(Point location, Dimension size, Object data, PlotContext port) {
        super(location, size, data, port);
    }

    public LabelGraphEdge(Point location, Dimension size, Object data, PlotContext port, boolean fixed) {
        super(location, size, data, port, fixed);
    }
}
