/*
 * Header strip that scrolls only horizontally, taking its x offset from the pane's horizontal bar
 * and keeping y at zero.
 */
package com.nortatec.view;

public class ColumnHeader extends HeaderBase
{
    public ColumnHeader (SizedPainter sizedPainter, ScrollPane scrollPane)
    {
        super (sizedPainter, scrollPane);
    }

    @Override
    protected int getOffsetY ()
    {
        return 0;
    }

    @Override
    protected int getOffsetX ()
    {
        return getScrollPane ().getHorizontalValue ();
    }
}
