/*
 * Central scrolling area that paints the ScrollableContent at both bar offsets, with the buffered
 * scrolling inherited from its base class. When the content tracks the viewport's width or height,
 * each bounds change passes the new size back into the content. Drag motion can go to an optional
 * drag handler, which may take over the event once a drag is under way.
 */
package com.nortatec.view;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

public class ScrollViewport extends BufferedComponent
{
    private ViewportDragHandler dragHandler;

    public ScrollViewport (ScrollableContent content, ScrollPane pane)
    {
        super (content, pane);

        setFocusable (true);
    }

    public void installDragHandler ()
    {
        dragHandler = new ViewportDragHandler (this);
    }

    public Dimension getContentSize ()
    {
        return ((ScrollableContent) getPainter ()).getViewSize ();
    }

    public Dimension getViewSize ()
    {
        return getContentSize ();
    }

    @Override
    protected int getOffsetY ()
    {
         return getScrollPane ().getVerticalValue ();
    }

    @Override
    protected int getOffsetX ()
    {
        return getScrollPane ().getHorizontalValue ();
    }

    @Override
    protected void processMouseMotionEvent (MouseEvent e)
    {
        boolean toProcess = true;
        // isDragging is read before the handler sees the event, so the event that starts a drag
        // still reaches the normal motion listeners.
        if (dragHandler != null && e.getID () == MouseEvent.MOUSE_DRAGGED)
        {
            toProcess  = !dragHandler.isDragging ();
            dragHandler.mouseDragged (e);
        }

        if (toProcess)
        {
            super.processMouseMotionEvent (e);
        }
    }

    @Override
    public void setBounds (int x, int y, int width, int height)
    {
        // Bounds are applied first so that getWidth and getHeight below return the new size.
        super.setBounds (x, y, width, height);

        // if the content tracks the width or height, pass the new size on to it
        ScrollableContent content = (ScrollableContent) getPainter ();
        Dimension dimension = content.getViewSize ();

        boolean tracksWidth = content.tracksWidth ();
        boolean tracksHeight = content.tracksHeight ();

        if (tracksWidth)
        {
            dimension.width = getWidth ();
        }
        if (tracksHeight)
        {
            dimension.height = getHeight ();
        }
        if (tracksWidth || tracksHeight)
        {
            content.setViewSize (dimension.width, dimension.height);
        }
    }

    void superProcessMouseMotionEvent (MouseEvent e)
    {
        super.processMouseMotionEvent (e);
    }
}
