package com.nortatec.view;

import java.awt.Dimension;

/**
 * Painter that also gives the size a header should have in the layout.
 */
public interface SizedPainter extends Painter
{
    /**
     * Get the preferred size of the content
     */
    Dimension getPreferredContentSize ();
}
