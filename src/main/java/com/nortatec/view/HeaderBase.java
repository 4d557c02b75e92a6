/*
 * Base for header strips whose preferred size is the sized painter's content size, so layout gives
 * them their natural extent.
 */
package com.nortatec.view;

import java.awt.Dimension;

public abstract class HeaderBase extends BufferedComponent
{
    public HeaderBase (SizedPainter sizedPainter, ScrollPane scrollPane)
    {
        super (sizedPainter, scrollPane);
    }

    @Override
    public Dimension getPreferredSize ()
    {
        // The cast holds because the only constructor accepts a SizedPainter as the painter.
        return ((SizedPainter) getPainter ()).getPreferredContentSize ();
    }
}
