/*
 * Assembles a scrolling view in a three-by-three grid from a buffered viewport, optional row and
 * column headers, up to four corner pieces and two scroll bars. The bar models hold the scroll
 * position: the viewport and headers read their offsets from getHorizontalValue and
 * getVerticalValue when they paint, and each model change repaints them and notifies scroll
 * listeners. Bar ranges are recomputed from the content's view size and the viewport's size when
 * the viewport resizes or is shown, and they can stick to the end as content grows. captureImage
 * renders the whole content and headers into one image by briefly fixing component sizes.
 */
package com.nortatec.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class ScrollPane extends JComponent implements SwingConstants
{
    /**
     * captureImage returns null when the total image width in pixels would exceed this.
     */
    private static final int MAX_IMAGE_SIZE = 10000;

    // combo of a scroll bar and port view
    private ScrollableContent content;
    /**
     * Paints the scrollable content; its laid-out size is the visible port that sets each bar's
     * extent.
     */
    private ScrollViewport viewport;
    private RowHeader rowHeader;
    private ColumnHeader columnHeader;
    private JComponent cornerTopLeft;
    private JComponent cornerTopRight;
    private JComponent cornerBottomLeft;
    private JComponent cornerBottomRight;
    private JScrollBar verticalBar;
    private JScrollBar horizontalBar;

    // if component is to stick to the right or bottom as it expands
    private boolean stickHorizontal;
    private boolean stickVertical;

    /**
     * One listener shared by both bar models, so a change on either axis repaints every scrolled
     * component.
     */
    private ChangeHandler changeHandler;

    // support suppressing the next scroll bar change event
    private boolean suppressNext;
    /**
     * A HashSet, so adding the same listener twice registers it once and notification order is not
     * defined.
     */
    private Set<ScrollListener> listeners = new HashSet<> ();

    /**
     * The header parameters are painters, while the fields of the same name hold the header
     * components built from them; null headers or corners are simply left out of the grid.
     */
    public ScrollPane (ScrollableContent viewResizer,
                       SizedPainter rowHeader, SizedPainter columnHeader,
                       JComponent cornerTopLeft, JComponent cornerTopRight,
                       JComponent cornerBottomLeft, JComponent cornerBottomRight,
                       boolean stickHorizontal, boolean stickVertical)
    {
        content = viewResizer;
        viewport = new ScrollViewport (viewResizer, this);

        // Tooltips are wired only when the painter also implements TooltipProvider.
        registerTooltip (viewResizer, viewport);

        if (rowHeader != null)
        {
            // The this. prefix is required because the parameter named rowHeader is the painter,
            // not the component.
            this.rowHeader = new RowHeader (rowHeader, this);

            registerTooltip (rowHeader, this.rowHeader);
        }

        if (columnHeader != null)
        {
            this.columnHeader = new ColumnHeader (columnHeader, this);

            registerTooltip (columnHeader, this.columnHeader);
        }

        this.cornerTopLeft = cornerTopLeft;
        this.cornerTopRight = cornerTopRight;
        this.cornerBottomLeft = cornerBottomLeft;
        this.cornerBottomRight = cornerBottomRight;
        
        this.stickHorizontal = stickHorizontal;
        this.stickVertical = stickVertical;
        
        // Order matters: the bars must exist before layoutComponents adds them to the grid and
        // before installListeners attaches to their models.
        initBars ();
        layoutComponents ();
        installListeners ();
    }

    public void addScrollListener (ScrollListener l)
    {
        listeners.add (l);
    }

    public void removeScrollListener (ScrollListener l)
    {
        listeners.remove (l);
    }

    /**
     * Refresh the contents, updating the scroll bars and repainting the buffers
     */
    public void refreshAll ()
    {
        // Bar ranges are set first, since the viewport and headers take their offsets from the bar
        // values when they next paint.
        updateBars ();
        viewport.refresh ();
        if (rowHeader != null)
            rowHeader.refresh ();
        if (columnHeader != null)
            columnHeader.refresh ();
    }

    /**
     * Horizontal scroll offset in content pixels, used by the viewport and column header as their
     * x offset.
     */
    public int getHorizontalValue ()
    {
        return horizontalBar.getValue ();
    }

    public int getVerticalValue ()
    {
        return verticalBar.getValue ();
    }

    public JScrollBar getVerticalBar ()
    {
        return verticalBar;
    }

    public JScrollBar getHorizontalBar ()
    {
        return horizontalBar;
    }

    /**
     * Moves by units unit increments in the given direction of -1 or 1; for example direction -1,
     * units 3 and an increment of 16 gives a delta of -48 pixels.
     */
    public void scrollByUnits (JScrollBar bar, int direction, int units)
    {
        int delta = direction * units * bar.getUnitIncrement (direction);
        bar.setValue (bar.getValue () + delta);
    }

    /**
     * Moves one block increment in the given direction; the bar model clamps the new value to its
     * range.
     */
    public void scrollByBlocks (JScrollBar bar, int direction)
    {
        int delta = direction * bar.getBlockIncrement (direction);
        bar.setValue (bar.getValue () + delta);
    }

    @Override
    public Dimension getMinimumSize ()
    {
        return new Dimension (100, 100);
    }

    /**
     * updateScrollBars hides bars for tracked axes and then runs updateBars, which changes nothing
     * until the viewport has a positive size.
     */
    private void initBars ()
    {
        verticalBar = new JScrollBar (VERTICAL);
        horizontalBar = new JScrollBar (HORIZONTAL);

        updateScrollBars ();
    }

    /**
     * Any zero or negative size, as before the first layout, leaves the bars untouched.
     */
    private void updateBars ()
    {
        // size of the entire content
        Dimension viewSize = content.getViewSize ();
        int viewHeight = viewSize.height;
        int viewWidth = viewSize.width;

        // height and width of the visible port
        int portHeight = viewport.getHeight ();
        int portWidth = viewport.getWidth ();

        if (viewHeight <= 0 || viewWidth <= 0 || portHeight <= 0 || portWidth <= 0)
        {
            return;
        }
        // Axes whose content follows the viewport size are skipped, leaving their bars as
        // updateScrollBars set them.
        if (!content.tracksHeight ())
        {
            configureBar (verticalBar, viewHeight, portHeight, stickVertical);
        }
        if (!content.tracksWidth ())
        {
            configureBar (horizontalBar, viewWidth, portWidth, stickHorizontal);
        }

        // Increments are asked from the content on every successful update, so they can change
        // with the content.
        verticalBar.setUnitIncrement (content.unitIncrement (VERTICAL));
        verticalBar.setBlockIncrement (content.blockIncrement (VERTICAL));
        horizontalBar.setUnitIncrement (content.unitIncrement (HORIZONTAL));
        horizontalBar.setBlockIncrement (content.blockIncrement (HORIZONTAL));
    }

    /**
     * Called from ChangeHandler for every unsuppressed change of either bar model.
     */
    private void notifyListeners ()
    {
        if (listeners.size () == 0)
        {
            return;
        }
        for (ScrollListener l: listeners)
        {
            l.scrollChanged (this);
        }
    }

    /**
     * With stick set, a bar at or within one pixel of its end stays at the end: value 800, extent
     * 200 and maximum 1000 give 1000 >= 999, so if the view grows to 1200 the new value is 1200 -
     * 200 = 1000.
     */
    private void configureBar (JScrollBar bar, int viewSize, int portSize, boolean stick)
    {
        // are we close to the end in which case we scroll to the end
        boolean scrollToEnd = stick && (bar.getValue () + bar.getVisibleAmount () >= bar.getMaximum ()-1);

        // The bar shows only when the content is larger than the port; once it hides, the value
        // goes back to 0.
        boolean barVisible = portSize < viewSize;
        setBarVisible (bar, barVisible);

        // if scrollbar is no longer visible, go back to the beginning
        int v = !barVisible ? 0 : scrollToEnd ? viewSize - portSize : bar.getValue ();
        // Value, extent, minimum 0 and maximum are passed in a single setRangeProperties call.
        bar.getModel ().setRangeProperties (v, portSize, 0, viewSize, false);
    }

    private void setBarVisible (JScrollBar bar, boolean barVisible)
    {
        // Returning on no change means the corners are touched only when a bar actually appears or
        // disappears.
        if (bar.isVisible () == barVisible)
        {
            return;
        }
        bar.setVisible (barVisible);

        // setup the corner pieces in case both scroll bars disappear
        if (bar == horizontalBar)
        {
            // The bottom-left corner follows the horizontal bar, the top-right corner follows the
            // vertical bar, and the bottom-right corner shows only while both bars show.
            setComponentVisible (cornerBottomLeft, barVisible);
            setComponentVisible (cornerBottomRight, barVisible && verticalBar.isVisible ());
        }
        else if (bar == verticalBar)
        {
            setComponentVisible (cornerTopRight, barVisible);
            setComponentVisible (cornerBottomRight, barVisible && horizontalBar.isVisible ());
        }
    }

    private void setComponentVisible (JComponent comp, boolean b)
    {
        if (comp == null)
            return;

        comp.setVisible (b);
    }

    /**
     * The middle row and column grow and the outer ones keep their size; hidemode 2 sizes hidden
     * components as zero, so a hidden bar or corner takes no room.
     */
    private void layoutComponents ()
    {
        // table style layout where the column and row headers line up in the right cell
        setLayout (new MigLayout ("insets 0, gap 0, hidemode 2",
            "[shrink 0, fill][grow, fill][shrink 0, fill]",
            "[shrink 0, fill][grow, fill][shrink 0, fill]"));

        if (cornerTopLeft != null)
        {
            addAligned (cornerTopLeft, HorizontalAlign.LEFT, VerticalAlign.TOP);
        }
        if (cornerTopRight != null)
        {
            addAligned (cornerTopRight, HorizontalAlign.RIGHT, VerticalAlign.TOP);
        }
        if (cornerBottomLeft != null)
        {
            addAligned (cornerBottomLeft, HorizontalAlign.LEFT, VerticalAlign.BOTTOM);
        }
        if (cornerBottomRight != null)
        {
            addAligned (cornerBottomRight, HorizontalAlign.RIGHT, VerticalAlign.BOTTOM);
        }

        if (rowHeader != null)
        {
            addOptional (rowHeader, HorizontalAlign.LEFT, VerticalAlign.CENTER);
        }
        if (columnHeader != null)
        {
            addOptional (columnHeader, HorizontalAlign.CENTER, VerticalAlign.TOP);
        }

        // The vertical bar sits in the right column beside the viewport and the horizontal bar in
        // the bottom row beneath it.
        addOptional (verticalBar, HorizontalAlign.RIGHT, VerticalAlign.CENTER);
        addOptional (horizontalBar, HorizontalAlign.CENTER, VerticalAlign.BOTTOM);

        addViewport (viewport);
    }

    private void installListeners ()
    {
        // Resizing or showing the viewport changes the port size, so bar ranges are recomputed.
        viewport.addComponentListener (new ComponentAdapter ()
        {
            @Override
            public void componentResized (ComponentEvent e)
            {
                updateBars ();
            }

            @Override
            public void componentShown (ComponentEvent e)
            {
                updateBars ();
            }
        });
        // A click focuses the viewport, which lets the ancestor key bindings below fire while
        // focus is inside this pane.
        viewport.addMouseListener (new MouseAdapter ()
        {
            @Override
            public void mouseClicked (MouseEvent e)
            {
                viewport.requestFocus ();
            }
        });

        changeHandler = new ChangeHandler ();
        horizontalBar.getModel ().addChangeListener (changeHandler);
        verticalBar.getModel ().addChangeListener (changeHandler);

        // let users scroll with the mouse wheel and the keyboard
        ScrollWheelSupport.install (this);
        // Key strokes come from the look and feel's scroll pane input map, so the action names in
        // createActionMap must match its action keys.
        setInputMap (WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            (InputMap) UIManager.get ("ScrollPane.ancestorInputMap"));
        setActionMap (createActionMap ());
    }

    private void addAligned (JComponent component, HorizontalAlign horAlign, VerticalAlign verAlign)
    {
        if (component == null)
            return;

        add (component, cellConstraint (horAlign, verAlign));
    }

    /**
     * The enum ordinals double as grid indices, LEFT or TOP as 0, CENTER as 1, RIGHT or BOTTOM as
     * 2; for example RIGHT and TOP give "cell 2 0", so reordering the constants moves components.
     */
    private String cellConstraint (HorizontalAlign horAlign, VerticalAlign verAlign)
    {
        return "cell " + horAlign.ordinal () + " " + verAlign.ordinal ();
    }

    private void addOptional (JComponent component, HorizontalAlign horAlign, VerticalAlign verAlign)
    {
        if (component == null)
            return;

        add (component, cellConstraint (horAlign, verAlign));
    }

    /**
     * The viewport takes the centre cell and never shrinks below 20 by 20 pixels.
     */
    private void addViewport (final BufferedComponent component)
    {
        add (component, cellConstraint (HorizontalAlign.CENTER, VerticalAlign.CENTER) + ", wmin 20, hmin 20");
    }

    /**
     * These calls only schedule repaints; each component reads the new bar values as offsets in
     * its own paint.
     */
    private void repaintAll ()
    {
        viewport.repaint ();
        if (rowHeader != null)
        {
            rowHeader.repaint ();
        }
        if (columnHeader != null)
        {
            columnHeader.repaint ();
        }
    }

    public Point getViewPosition ()
    {
        return new Point (horizontalBar.getValue (), verticalBar.getValue ());
    }

    public ScrollViewport getCanvas ()
    {
        return getViewport ();
    }

    public ScrollViewport getTextViewport ()
    {
        return getViewport ();
    }

    public ScrollViewport getViewport ()
    {
        return viewport;
    }

    public RowHeader getRowHeader ()
    {
        return rowHeader;
    }

    public ColumnHeader getColumnHeader ()
    {
        return columnHeader;
    }

    /**
     * updateBars leaves tracked axes alone, so their bars are hidden and reset to 0 here first.
     */
    public void updateScrollBars ()
    {
        if (content.tracksHeight ())
        {
            setBarVisible (verticalBar, false);
            verticalBar.setValue (0);
        }
        if (content.tracksWidth ())
        {
            setBarVisible (horizontalBar, false);
            horizontalBar.setValue (0);
        }
        updateBars ();
    }

    /**
     * Scroll every visible bar to its end
     */
    public void scrollToEnd ()
    {
        // Only visible bars move; the bar model clamps a value of maximum down to maximum minus
        // extent, the last full page.
        if (verticalBar.isVisible ())
        {
            verticalBar.setValue (verticalBar.getMaximum ());
        }
        if (horizontalBar.isVisible ())
        {
            horizontalBar.setValue (horizontalBar.getMaximum ());
        }
    }

    /**
     * Swallows the next change event from either bar, so it neither repaints nor notifies
     * listeners.
     */
    public void suppressNextChange ()
    {
        suppressNext = true;
    }

    public void scrollToLeft ()
    {
        // syncViewports copies the new bar value into each component's current offset without
        // waiting for a paint.
        horizontalBar.setValue (0);
        syncViewports ();
    }

    public void scrollToTop ()
    {
        verticalBar.setValue (0);
        syncViewports ();
    }

    /**
     * Headers are optional, so each is checked for null before its offset is updated.
     */
    private void syncViewports ()
    {
        viewport.updateOffset ();
        if (rowHeader != null)
        {
            rowHeader.updateOffset ();
        }
        if (columnHeader != null)
        {
            columnHeader.updateOffset ();
        }
    }

    private enum VerticalAlign
    {
        TOP,
        CENTER,
        BOTTOM
    }

    private enum HorizontalAlign
    {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Runs on the event thread for each change of a bar model's value, extent or range.
     */
    private class ChangeHandler implements ChangeListener
    {
        @Override
        public void stateChanged (ChangeEvent e)
        {
            // The flag is cleared after every event, suppressed or not, so one suppression covers
            // exactly one event.
            if (!suppressNext)
            {
                repaintAll ();
                notifyListeners ();
            }
            suppressNext = false;
        }
    }

    /**
     * Key action for one arrow, Home or End key; blockScroll picks block steps over unit steps for
     * the arrows and is not used for Home and End.
     */
    private class ScrollAction extends AbstractAction
    {
        private int keyCode;
        private boolean blockScroll;

        public ScrollAction (int keyCode, boolean blockScroll)
        {
            this.keyCode = keyCode;
            this.blockScroll = blockScroll;
        }

        @Override
        public void actionPerformed (ActionEvent e)
        {
            switch (keyCode)
            {
                case KeyEvent.VK_UP:
                    scrollBarBy (verticalBar, -1, blockScroll);
                    break;

                case KeyEvent.VK_DOWN:
                    scrollBarBy (verticalBar, 1, blockScroll);
                    break;

                case KeyEvent.VK_RIGHT:
                    scrollBarBy (horizontalBar, 1, blockScroll);
                    break;

                case KeyEvent.VK_LEFT:
                    scrollBarBy (horizontalBar, -1, blockScroll);
                    break;

                // Home goes to the start of both axes, and setBarValue skips any hidden bar.
                case KeyEvent.VK_HOME:
                    setBarValue (verticalBar, 0);
                    setBarValue (horizontalBar, 0);
                    break;

                case KeyEvent.VK_END:
                    // The model clamps the maximum to maximum minus extent, so End shows the last
                    // page on each visible axis.
                    setBarValue (verticalBar, verticalBar.getMaximum ());
                    setBarValue (horizontalBar, horizontalBar.getMaximum ());
                    break;

                default:
                    break;
            }
        }

        /**
         * A hidden bar is left alone, so keys never scroll an axis whose content fits the port.
         */
        private void scrollBarBy (JScrollBar bar, int direction, boolean scrollByBlock)
        {
            if (!bar.isVisible ())
            {
                return;
            }

            if (scrollByBlock)
            {
                scrollByBlocks (bar, direction);
            }
            else
            {
                scrollByUnits (bar, direction, 1);
            }
        }

        private void setBarValue (JScrollBar bar, int value)
        {
            if (!bar.isVisible ())
            {
                return;
            }
            bar.setValue (value);
        }
    }

    /**
     * The names without unit scroll a block per key press, and the unit names scroll one unit
     * increment.
     */
    private ActionMap createActionMap ()
    {
        ActionMap map = new ActionMap ();
        map.put ("scrollUp", new ScrollAction (KeyEvent.VK_UP, true));
        map.put ("scrollDown", new ScrollAction (KeyEvent.VK_DOWN, true));
        map.put ("unitScrollUp", new ScrollAction (KeyEvent.VK_UP, false));
        map.put ("unitScrollDown", new ScrollAction (KeyEvent.VK_DOWN, false));
        map.put ("scrollLeft", new ScrollAction (KeyEvent.VK_LEFT, true));
        map.put ("scrollRight", new ScrollAction (KeyEvent.VK_RIGHT, true));
        map.put ("unitScrollRight", new ScrollAction (KeyEvent.VK_RIGHT, false));
        map.put ("unitScrollLeft", new ScrollAction (KeyEvent.VK_LEFT, false));
        map.put ("scrollHome", new ScrollAction (KeyEvent.VK_HOME, false));
        map.put ("scrollEnd", new ScrollAction (KeyEvent.VK_END, false));
        return map;
    }

    /**
     * Renders the top-left corner, both headers and the full content into one RGB image at least
     * as large as the pane without its visible bars. For content of 800x2000, a pane of 600x400, a
     * 50-wide row header, a 20-high column header, a 15-wide visible vertical bar and no
     * horizontal bar, the image is max(585, 850) = 850 by max(400, 2020) = 2020 and the viewport
     * gets 800x2000.
     */
    public BufferedImage captureImage ()
    {
        // the real view size as it currently stands
        Dimension viewSize = viewport.getContentSize ();

        int columnHeight = columnHeader == null ? 0 : columnHeader.getSize ().height;
        int headerWidth = rowHeader == null ? 0 : rowHeader.getSize ().width;
        // Hidden bars count as zero because hidden components take no room in the grid.
        int vbarWidth = verticalBar.isVisible () ? verticalBar.getWidth () : 0;
        int hbarHeight = horizontalBar.isVisible () ? horizontalBar.getHeight () : 0;

        // the size of our panel with the scroll bars removed
        int viewWidth = Math.max (getWidth () - vbarWidth, viewSize.width + headerWidth);
        int viewHeight = Math.max (getHeight () - hbarHeight, viewSize.height + columnHeight);

        // the size of the viewport panel after setting its fixed size
        int portWidth = viewWidth - headerWidth;
        int portHeight = viewHeight - columnHeight;

        // This check comes before any fixed sizes are set, so returning early leaves nothing to
        // undo.
        if (viewWidth > MAX_IMAGE_SIZE)
        {
            // size would be huge
            return null;
        }

        // Fixed sizes make the viewport and headers report the full content size to their painters
        // while painting.
        setViewSizes (portWidth, portHeight);
        if (GraphicsEnvironment.isHeadless ())
        {
            // validate the layout explicitly when headless
            if (cornerTopLeft != null)
            {
                cornerTopLeft.validate (); 
            }
            invalidate ();
            validate ();
        }

        BufferedImage image = new BufferedImage (viewWidth, viewHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics ();

        Graphics g = getGraphics ();
        if (g != null)
        {
            // copy in the current settings
            g2.setColor (g.getColor ());
            g2.setFont (g.getFont ());
        }
        else
        {
            // no graphics available, use the component settings
            g2.setColor (getForeground ());
            g2.setFont (getFont ());
        }

        // Each block saves and restores the transform so the translations do not add up; each
        // setClip replaces the previous clip.
        if (cornerTopLeft != null)
        {
            AffineTransform xform = g2.getTransform ();
            g2.setClip (0, 0, cornerTopLeft.getWidth (), cornerTopLeft.getHeight ());
            cornerTopLeft.paint (g2);
            g2.setTransform (xform);
        }

        // paintWith paints without the buffer and without a scroll offset, so the image shows
        // content from its origin whatever the bar positions are.
        if (columnHeader != null)
        {
            AffineTransform xform = g2.getTransform ();
            g2.translate (headerWidth, 0);
            g2.setClip (0, 0, columnHeader.getWidth (), columnHeader.getHeight ());
            columnHeader.paintWith (g2);
            g2.setTransform (xform);
        }

        // The row header is shifted down by the column header height so its rows line up with the
        // content.
        if (rowHeader != null)
        {
            AffineTransform xform = g2.getTransform ();
            g2.translate (0, columnHeight);
            g2.setClip (0, 0, rowHeader.getWidth (), rowHeader.getHeight ());
            rowHeader.paintWith (g2);
            g2.setTransform (xform);
        }

        // The viewport is painted last, shifted past both headers; its transform is not restored
        // because the graphics are disposed next.
        g2.translate (headerWidth, columnHeight);
        g2.setClip (0, 0, portWidth, portHeight);
        viewport.paintWith (g2);

        // The fixed sizes are cleared after this; zero makes getWidth and getHeight fall back to
        // the laid-out size.
        g2.dispose ();

        // back the way it was before
        setViewSizes (0, 0);

        return image;
    }

    /**
     * The column header takes only the viewport's width and the row header only its height; their
     * other dimension keeps its laid-out size.
     */
    private void setViewSizes (int vw, int vh)
    {
        viewport.setFixedWidth (vw);
        viewport.setFixedHeight (vh);

        if (columnHeader != null)
        {
            columnHeader.setFixedWidth (vw);
        }
        if (rowHeader != null)
        {
            rowHeader.setFixedHeight (vh);
        }
    }

    /**
     * ToolTipManager must register the component before getToolTipText(MouseEvent) is ever
     * consulted for it.
     */
    private void registerTooltip (Painter painter, BufferedComponent component)
    {
        // register any tooltip support
        if (painter instanceof TooltipProvider)
        {
            ToolTipManager ttm = ToolTipManager.sharedInstance ();
            component.setTooltipProvider ((TooltipProvider) painter);
            ttm.registerComponent (component);
        }
    }
}
