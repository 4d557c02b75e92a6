/*
 * Holds a view's model, affine transform and selected and locked flags, with no validation. The
 * setters store references as given, so callers share the transform object, and both flags start
 * out false.
 */
package com.welneria.graph.view;

import java.awt.geom.AffineTransform;

public class ViewState
{
    private Graph2DView model;
    private AffineTransform transform;
    private boolean selected;
    private boolean locked;

    public AffineTransform getTransform()
    {
        return transform;
    }

    public void setTransform(AffineTransform transform)
    {
        this.transform = transform;
    }

    public Graph2DView getModel()
    {
        return model;
    }

    public void setModel(Graph2DView model)
    {
        this.model = model;
    }

    public void setSelected(boolean sel)
    {
        this.selected = sel;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean val)
    {
        this.locked = val;
    }
}
