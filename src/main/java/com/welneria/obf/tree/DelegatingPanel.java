/*
 * Wraps a single figure and forwards padding, selectability and bounds to the figure's connector
 * view, and minimum and maximum size to its edge view, so callers can treat the wrapper like the
 * wrapped figure. When there is no figure, or the figure lacks that view, the getters return fixed
 * values and the setters do nothing.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.geom.Size;
import com.welneria.graph.view.BaseGraphNode;
import com.welneria.obf.graph.view.Extent;
import com.welneria.graph.view.Figure;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Figure that forwards padding, selectability, bounds and size limits to
 * the wrapped figure, with fixed defaults when there is none.
 */
public class DelegatingPanel extends BaseGraphNode implements Connector, Extent {
    public DelegatingPanel() {
    }

    /**
     * The wrapped figure goes to the base class and is read back through getFigure on every call,
     * so forwarding follows whatever figure the base currently holds.
     */
    public DelegatingPanel(final Figure f) {
        super(f);
    }

    /**
     * Creates a new instance that wraps the given figure.
     */
    public Figure wrap(final Figure n) { return new DelegatingPanel(n); }

    public Insets getPadding() {
        final Figure f = getFigure();

        if (f != null) {
            Connector c = f.asConnector();

            if (c != null) return c.getPadding();
        }

        return new Insets(0, 0, 0, 0);
    }

    public void setPadding(final Insets value) {
        final Figure f = getFigure();

        if (f != null) {
            Connector c = f.asConnector();

            if (c != null) c.setPadding(value);
        }
    }

    public boolean isSelectable() {
        final Figure f = getFigure();

        if (f != null) {
            Connector c = f.asConnector();

            if (c != null) return c.isSelectable();
        }

        return false;
    }

    public void setSelectable(final boolean value) {
        final Figure f = getFigure();

        if (f != null) {
            Connector c = f.asConnector();

            if (c != null) c.setSelectable(value);
        }
    }

    public Rectangle2D getBounds() {
        final Figure f = getFigure();

        if (f != null) {
            Connector c = f.asConnector();

            if (c != null) return c.getBounds();
        }

        // The fallback bounds have a width and height of -1, which java.awt.Rectangle treats as
        // empty, so no point lies inside them.
        return new Rectangle(0, 0, -1, -1);
    }

    public Size getMin() {
        final Figure f = getFigure();

        if (f != null) {
            final Extent e = f.asEdge();

            if (e != null) return e.getMin();
        }

        return new Size(0, 0);
    }

    public Size getMax() {
        final Figure f = getFigure();

        if (f != null) {
            final Extent e = f.asEdge();

            if (e != null) return e.getMax();
        }

        // A fallback maximum of Double.MAX_VALUE in both directions puts no upper limit on size.
        return new Size(Double.MAX_VALUE, Double.MAX_VALUE);
    }
}
