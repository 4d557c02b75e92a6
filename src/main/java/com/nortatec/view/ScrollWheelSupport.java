package com.nortatec.view;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

/**
 * Adds mouse wheel scrolling to a scroll pane and keeps its bars out of focus traversal.
 */
public class ScrollWheelSupport
{
    public static void install (final ScrollPane scrollPane)
    {
        // keep the scroll bars out of the focus traversal
        scrollPane.getVerticalBar ().setFocusable (false);
        scrollPane.getHorizontalBar ().setFocusable (false);

        // support scrolling with the mouse wheel
        scrollPane.addMouseWheelListener (new MouseWheelListener ()
        {
            @Override
            public void mouseWheelMoved (MouseWheelEvent e)
            {
                // ignore events without any scroll amount
                if (e.getScrollAmount () == 0)
                {
                    return;
                }
                JScrollBar bar = pickScrollBar (scrollPane);

                if (bar == null)
                {
                    return;
                }
                // Only the sign of the rotation is used; the size of the step comes from the
                // scroll amount.
                int direction = e.getWheelRotation () < 0 ? -1 : 1;

                if (e.getScrollType () == MouseWheelEvent.WHEEL_UNIT_SCROLL)
                {
                    // scroll by the wheel's scroll amount in units
                    scrollPane.scrollByUnits (bar, direction, e.getScrollAmount ());
                }
                else if (e.getScrollType () == MouseWheelEvent.WHEEL_BLOCK_SCROLL)
                {
                    // scroll by a block increment
                    scrollPane.scrollByBlocks (bar, direction);
                }
            }
        });
    }

    /**
     * Returns the bar the wheel should move: the vertical one first, otherwise the horizontal one,
     * or null when neither is visible.
     */
    private static JScrollBar pickScrollBar (ScrollPane scrollPane)
    {
        JScrollBar vbar = scrollPane.getVerticalBar ();
        JScrollBar hbar = scrollPane.getHorizontalBar ();

        boolean vb = vbar.isVisible ();
        boolean hb = hbar.isVisible ();

        // prefer the vertical bar when it is visible
        if (vb)
        {
            return vbar;
        }
        else if (hb)
        {
            return hbar;
        }
        return null;
    }
}
