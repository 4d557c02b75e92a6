package com.nortatec.view;

import java.awt.Graphics2D;

/**
 * Draws content in content coordinates; the caller has already set the clip and the scroll offset
 * translation.
 */
public interface Painter
{
    /**
     * Paint the content into the provided graphics object
     */
    void paintTo (BufferedComponent source, Graphics2D g2);
}
