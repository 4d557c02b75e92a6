/*
 * Header strip that scrolls only vertically, taking its y offset from the pane's vertical bar and
 * keeping x at zero.
 */
package com.nortatec.view;

public class RowHeader extends HeaderBase
{
    public RowHeader (SizedPainter sizedPainter, ScrollPane scrollPane)
    {
        super (sizedPainter, scrollPane);
    }

    @Override
    protected int getOffsetY ()
    {
        return getScrollPane ().getVerticalValue ();
    }

    @Override
    protected int getOffsetX ()
    {
        return 0;
    }
}
