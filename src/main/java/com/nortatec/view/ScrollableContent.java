/*
 * Painter that reports its full size, its scroll steps per axis, and whether its width or height
 * follows the viewport.
 */
package com.nortatec.view;

import java.awt.Dimension;

public interface ScrollableContent extends Painter
{
    Dimension getViewSize ();

    int unitIncrement (int axis);
    
    int blockIncrement (int axis);

    void setViewSize (int w, int h);
    
    boolean tracksWidth ();

    boolean tracksHeight ();
}
