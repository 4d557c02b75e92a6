/*
 * Declares a component with a frame that can be shown or hidden, the frame's bounds, and margin
 * insets.
 */
package com.welneria.obf.tree;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;

public interface Connector2 {
    public void setFrameVisible( boolean v );
    public boolean isFrameVisible();
    public Rectangle2D getFrameBounds();
    public void setMargin( Insets i );
    public Insets getMargin();
}
