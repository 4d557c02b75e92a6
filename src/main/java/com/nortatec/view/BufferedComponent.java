package com.nortatec.view;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Keeps an off-screen image of the painted content at the current scroll offset and copies only
 * the clip region to the screen, so scrolling along one axis moves existing pixels and repaints
 * just the exposed strip.
 */
public abstract class BufferedComponent extends JComponent implements SwingConstants
{
    private Painter painter;
    private ScrollPane scrollPane;
    private Image buffer = null;

    private TooltipProvider tooltipProvider;

    // in case of scrolling, remember where we scrolled to
    private Point paintedOffset = new Point (0,0);
    /**
     * Offset the content should be drawn at, read from the scroll pane; paintedOffset is the
     * offset the buffer was last drawn at.
     */
    private Point currentOffset = new Point (0,0);

    /**
     * A value above zero overrides the laid-out size, so a snapshot can be taken at the full
     * content size; zero means use the real size.
     */
    private int fixedWidth;
    private int fixedHeight;

    public BufferedComponent (Painter painter, ScrollPane scrollPane)
    {
        this.painter = painter;
        this.scrollPane = scrollPane;

        setBackground (Color.white);
        // The component keeps its own buffer, so Swing double buffering would only add a second
        // copy.
        setDoubleBuffered (false);
    }

    public void setTooltipProvider (TooltipProvider provider)
    {
        tooltipProvider = provider;
    }

    public ScrollPane getScrollPane ()
    {
        return scrollPane;
    }

    /**
     * Translates the mouse position by the current scroll offset before
     * asking the tooltip provider for the text
     */
    @Override
    public String getToolTipText (MouseEvent event)
    {
        if (tooltipProvider != null)
        {
            // Converts the mouse position from component space into content space by adding the
            // scroll offset.
            Point point = new Point (currentOffset);
            point.translate (event.getX (), event.getY ());
            return tooltipProvider.getTooltipText (point);
        }
        return null;
    }

    @Override
    public void repaint (long tm, int x, int y, int width, int height)
    {
        // forward to the parent if possible
        Container parent = getParent ();
        if (parent != null)
        {
            // Routes the repaint through the parent, translated into the parent's coordinates, so
            // overlapping siblings are redrawn with this area.
            parent.repaint (tm, x + getX (), y + getY (), width, height);
        }
        else
        {
            super.repaint (tm, x, y, width, height);
        }
    }

    public void setFixedWidth (int width)
    {
        fixedWidth = width;
    }

    public void setFixedHeight (int height)
    {
        fixedHeight = height;
    }

    @Override
    public int getWidth ()
    {
        return fixedWidth > 0 ? fixedWidth : super.getWidth ();
    }

    @Override
    public int getHeight ()
    {
        return fixedHeight > 0 ? fixedHeight : super.getHeight ();
    }

    /**
     * Paint directly with the passed in graphics object without buffering.
     * This is used to produce image snapshots
     */
    public void paintWith (Graphics2D graphics)
    {
        painter.paintTo (this, graphics);
    }

    @Override
    public void paint (Graphics g)
    {
        // The buffer must be created or scrolled to the current offset before any pixels are
        // copied out of it.
        updateBuffer ((Graphics2D) g);

        // paint the clip region
        Rectangle clipRect = g.getClipBounds ();

        int x1 = clipRect.x;
        int y1 = clipRect.y;
        int x2 = x1 + clipRect.width;
        int y2 = y1 + clipRect.height;

        // copy the clip region from the buffer
        g.drawImage (buffer, x1, y1, x2, y2, x1, y1, x2, y2, this);
    }

    public void repaintRegion (Rectangle rect)
    {
        // just repaint this rect
        if (buffer != null)
        {
            // Paints straight to the screen graphics; getGraphics returns null when the component
            // is not displayable, and bufferGraphics then skips the paint.
            Graphics2D g2 = (Graphics2D) getGraphics ();

            // bring the buffer up to date, then repaint that section
            updateBuffer (g2);
            paintRegion (g2, rect);
            repaint (rect);
        }
    }

    public void repaintView ()
    {
        refresh ();
    }

    public void repaintText ()
    {
        refresh ();
    }

    public void repaintRect (Rectangle rect)
    {
        repaintRegion (rect);
    }

    public void refresh ()
    {
        if (buffer != null)
        {
            Graphics2D g2 = (Graphics2D) getGraphics ();
            paintAll (g2);
        }
        repaint ();
    }

    @Override
    public void setBounds (int x, int y, int width, int height)
    {
        // invalidate the buffer if the size is changing
        boolean resized = getWidth () != width || getHeight () != height;
        if (resized)
        {
            // The image has the old size; it is recreated at the new size on the next paint.
            buffer = null;
        }
        super.setBounds (x, y, width, height);
    }

    protected abstract int getOffsetY ();
    
    protected abstract int getOffsetX ();

    protected Painter getPainter ()
    {
        return painter;
    }
    
    /**
     * Brings the buffer in line with the current offset, then records that offset as painted.
     * Example: painted y 100, current y 130 gives diff -30, so the content moves up 30 pixels and
     * a 30 pixel strip at the bottom is repainted.
     */
    private void updateBuffer (Graphics2D graphics)
    {
        updateOffset ();
        if (buffer == null)
        {
            createBuffer (graphics);
        }
        else
        {
            // scroll the buffer instead of repainting when only one axis changed
            // if both x and y change there is not much we can do other than repaint
            boolean xChanged = currentOffset.x != paintedOffset.x;
            boolean yChanged = currentOffset.y != paintedOffset.y;
            
            if (xChanged && yChanged)
            {
                paintAll (graphics);
            }
            else if (xChanged)
            {
                scrollBuffer (paintedOffset.x - currentOffset.x, HORIZONTAL, graphics);
            }
            else if (yChanged)
            {    
                scrollBuffer (paintedOffset.y - currentOffset.y, VERTICAL, graphics);
            }
        }

        // Must follow the paint, or the next call would compute its diff against the wrong offset.
        paintedOffset.setLocation (currentOffset);
    }

    /**
     * Package visible so the scroll pane can read a new offset after setting a bar value directly.
     */
    void updateOffset ()
    {
        currentOffset.setLocation (getOffsetX (), getOffsetY ());
    }

    private void createBuffer (Graphics2D graphics)
    {
        buffer = createImage (getWidth (), getHeight ());
        paintAll (graphics);
    }

    /**
     * Paint the buffer from scratch, painting over everything
     */
    private void paintAll (Graphics2D graphics)
    {
        paintRegion (graphics, new Rectangle (0, 0, getWidth (), getHeight ()));
    }

    private void paintRegion (Graphics2D graphics, Rectangle rect)
    {
        // get the graphics for the drawing
        Graphics2D g2 = bufferGraphics (graphics);
        if (g2 == null)
        {
            return;
        }

        // limit the paint region as necessary and translate with the current offset
        g2.setClip (rect);
        // Shifts drawing so content at the current offset appears at the buffer origin.
        g2.translate (-currentOffset.x, -currentOffset.y);
        try
        {
            painter.paintTo (this, g2);
        }
        finally
        {
            // The buffer graphics is created for this paint only, so it is always released here.
            g2.dispose ();
        }
    }

    /**
     * Returns null when there is no screen graphics to copy colour and font from; callers must not
     * paint in that case.
     */
    private Graphics2D bufferGraphics (Graphics2D graphics)
    {
        Graphics2D g2 = (Graphics2D) buffer.getGraphics ();
        if (graphics != null)
        {
            // copy over the current color and font settings before the paint
            g2.setColor (graphics.getColor ());
            g2.setFont (graphics.getFont ());
        }
        else
        {
            // no graphics available
            return null;
        }
        return g2;
    }

    private void scrollBuffer (int diff, int axis, Graphics2D graphics)
    {
        // determine how much to scroll
        int axisSize = axisSize (axis);

        // if the diff is such that all the original pixels are gone
        // will need to repaint the entire buffer.
        if (Math.abs (diff) >= axisSize)
        {
            paintAll (graphics);
            return;
        }
        
        int deltaX = deltaFor (diff, axis, HORIZONTAL);
        int deltaY = deltaFor (diff, axis, VERTICAL);
        
        Graphics2D g2 = bufferGraphics (graphics);
        if (g2 == null)
        {
            return;
        }
        try
        {
            // the scrolled buffer content
            Rectangle rect1 = sourceRegion (diff, axis);
    
            // A positive diff moves the content right or down; a negative one moves it left or up.
            g2.copyArea (rect1.x, rect1.y, rect1.width, rect1.height, deltaX, deltaY);
    
            // now repaint the left over strip
            Rectangle rect2 = exposedRegion (diff, axis);
    
            g2.setClip (rect2);
            g2.translate (-currentOffset.x, -currentOffset.y);
            painter.paintTo (this, g2);
        }
        finally
        {
            g2.dispose ();
        }
    }
    
    private int deltaFor (int diff, int axis, int forAxis)
    {
        return axis == forAxis ? diff : 0;
    }
    
    /**
     * Area of the buffer whose pixels survive the scroll. Example: width 200, diff -30 gives x 30,
     * width 170, which is then copied 30 to the left.
     */
    private Rectangle sourceRegion (int diff, int axis)
    {
        int abs = Math.abs (diff);
        int adjust = diff < 0 ? abs : 0;
        Rectangle rect1 = new Rectangle (0, 0, getWidth (), getHeight ());
        if (axis == HORIZONTAL)
        {
            rect1.x += adjust;
            rect1.width -= abs;
        }
        else if (axis == VERTICAL)
        {
            rect1.y += adjust;
            rect1.height -= abs;
        }
        return rect1;
    }

    /**
     * Strip left uncovered after the copy: at the start for a positive diff, at the end for a
     * negative one. Example: width 200, diff -30 gives x 170, width 30.
     */
    private Rectangle exposedRegion (int diff, int axis)
    {
        int abs = Math.abs (diff);
        
        Rectangle rect2 = new Rectangle (0, 0, 0, 0);
        if (axis == HORIZONTAL)
        {
            rect2.x = diff > 0 ? 0 : getWidth () - abs;
            rect2.width = abs;
            rect2.height = getHeight ();
        }
        else if (axis == VERTICAL)
        {
            rect2.y = diff > 0 ? 0 : getHeight () - abs;
            rect2.height = abs;
            rect2.width = getWidth ();
        }
        return rect2;
    }
    
    private int axisSize (int axis)
    {
        switch (axis)
        {
            case HORIZONTAL:
                return getWidth ();

            case VERTICAL:
                return getHeight ();

            default:
                return invalidAxis (axis);
        }
    }

    private int invalidAxis (int axis)
    {
        throw new RuntimeException ("invalid constant: " + axis);
    }
}
