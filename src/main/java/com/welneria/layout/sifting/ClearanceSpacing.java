/*
 * Computes a spacing value for two neighbouring nodes of a layer from each node's cursor metrics
 * and border lines, where a null node stands for an open side. The result is the largest of zero,
 * the metrics spacing, how far the border lines reach past the node, and, when both nodes have
 * border lines, how much the box gap exceeds the border-line distance. refineLayers and
 * placeLayers do nothing.
 */
package com.welneria.layout.sifting;

import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Node2;
import com.welneria.obf.graph.geom.BorderLine;

class ClearanceSpacing implements SlackCalculator {

    public ClearanceSpacing() {
    }

    public void refineLayers(GraphModel g, LayerList layers, LayerContext context) {
    }
    
    public void placeLayers(GraphModel g, LayerList layers,LayerContext context) {
    }
    
    public double measureCost(GraphModel g, Layer layer,LayerContext context, 
                              Node2 n1, Node2 n2) {
        
        // With one node missing, only the present node's metrics spacing and border overshoot
        // count; with both missing the result is 0.0.
        if(n1 == null || n2 == null) {
            double spacing = 0.0;
            if(n2 != null) {
                NodeCursor right = context.getCursor(n2);
                g.getBounds(n2);
                BorderLine rb = right.getBorderLine(3);
                if(right.getMetrics() != null) {
                   spacing = Math.max(spacing, right.getMetrics().getSpacing());
                }
                if(rb != null) {
                    // A border line whose minimum is -5 adds a spacing of 5; a non-negative
                    // minimum adds nothing.
                    spacing = Math.max(spacing, -rb.getMin());
                }
            }
            if(n1 != null) {
                NodeCursor left = context.getCursor(n1);
                Bounds b = g.getBounds(n1);
                BorderLine lb = left.getBorderLine(1);
                if(left.getMetrics() != null) {
                   spacing = Math.max(spacing, left.getMetrics().getSpacing());
                }
                if(lb != null) {
                    // Overshoot beyond the node height, e.g. a maximum of 40 on a node 30 high
                    // gives 10.
                    spacing = Math.max(spacing, lb.getMax() - b.getHeight());
                }
            }
            return spacing;
        }
        double spacing = 0.0;

        NodeCursor right = context.getCursor(n2);
        Bounds bounds2 = g.getBounds(n2);
        BorderLine cb2 = right.getBorderLine(3);
        NodeCursor left = context.getCursor(n1);
        Bounds b1 = g.getBounds(n1);
        BorderLine cb1 = left.getBorderLine(1);
    
        if(cb2 != null) {
            double it2 = bounds2.getX();
            double btm2 = bounds2.getY();
            spacing = Math.max(spacing, -cb2.getMin());
            if(cb1 != null) {
                // move both border lines to their node positions, measure, then move them back
                cb2.translateX(it2);
                cb2.translateY(btm2);
                double btm1 = b1.getY();
                double it1 = b1.getX();
                spacing = Math.max(spacing, cb1.getMax() - b1.getHeight());
                cb1.translateX(it1);
                cb1.translateY(btm1);
                double g1 = cb1.distanceTo(cb2);
                // A distance of Double.MAX_VALUE is taken as no measurement and leaves spacing
                // unchanged.
                if(g1 != Double.MAX_VALUE) {
                    double g2 = bounds2.getY() - (b1.getY() + b1.getHeight());
                    // g2 is the gap from the end of n1 to the start of n2 along Y; e.g. g2 = 20
                    // and g1 = 12 raise spacing to 8.
                    spacing = Math.max(spacing, g2 - g1);
                }
                // The border lines are shifted in place, so every shift is undone here; otherwise
                // the next call reading these border lines would see them displaced.
                cb1.translateY(-btm1);
                cb1.translateX(-it1);
                cb2.translateY(-btm2);
                cb2.translateX(-it2);
            }
        } else if(cb1 != null) {
            spacing = Math.max(spacing, cb1.getMax() - b1.getHeight());
         
        }
        return spacing;
    }
}
