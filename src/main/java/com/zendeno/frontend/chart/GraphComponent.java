/*
 * Draws a horizontally scrolling time chart inside a ScrollPane, keeping a scale of time units per
 * pixel that comes either from a zoom level or, in scale-to-fit mode, from the total span divided
 * by the usable viewport width. Subclasses supply the center legend box, the content painting and
 * the span limits. They must call init() after construction, which builds the scroll pane, lays
 * out the bottom toolbar and attaches listeners in that order. Zoom, span, resize and border
 * changes all lead to recomputeScale, which derives the view width, label digits and tick spacings
 * that painting, scrolling and the zoom actions read.
 */
package com.zendeno.frontend.chart;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.choices.GridMode;
import com.zendeno.frontend.choices.TickMarks;
import com.zendeno.frontend.ui.ValueItem;
import com.zendeno.frontend.ui.ItemChangeListener;
import com.zendeno.frontend.FrontendView;
import com.nortatec.view.BufferedComponent;
import com.nortatec.view.ScrollPane;
import com.nortatec.view.ScrollViewport;
import com.nortatec.view.ScrollableContent;
import com.nortatec.view.SizedPainter;
import com.nortatec.view.TooltipProvider;
import com.ui.platform.Platform;
import com.ui.widgets.BorderedPanel;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.ColorIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Base class for scrollable, zoomable graph components. */
public abstract class GraphComponent<F extends FrontendView> extends JPanel
        implements PropertyChangeListener, ScrollableContent, TooltipProvider,
        SwingConstants, ItemChangeListener
{
    /**
     * Pixels reserved left of the time origin; the view width adds it twice, and the x and time
     * conversions shift by it.
     */
    public final static int LEFT_MARGIN = 35;

    protected static final Dimension BUTTON_SIZE = new Dimension(24, 24);

    protected static final int NO_LEVEL = -1;

    /**
     * Evaluates to 0.1, so the following ticks are 100, 6000 and 360000, each built from the one
     * before.
     */
    public final static double BASE_TICK = Math.pow(10, -1);
    public final static double SECOND_TICK = BASE_TICK * 1e3;
    public final static double MINUTE_TICK  = 60 * SECOND_TICK;
    public final static double HOUR_TICK = 60 * MINUTE_TICK;

    public static final double THOUSAND = 1.0e3;

    /**
     * Multiplying a natural log by this gives a base-10 log, as used for the label digits.
     */
    protected final static double INV_LN10 = 1 / Math.log(10);
    protected final static Color GRID_COLOR = new Color(0x80, 0x80, 0x80);
    protected final static Color LIGHT_GRID_COLOR = new Color(0xC4, 0xC4, 0xC4);

    /**
     * Ceiling on totalSpan divided by scale; recomputeScale zooms out until the scaled span no
     * longer exceeds it.
     */
    private final static int MAX_SCALED_SPAN = 2147483;

    /**
     * Tick spacing is the smallest power of ten greater than the time covered by this many pixels.
     */
    private final static int MIN_LABEL_SPACING = 80;

    /**
     * About 2.154, the cube root of ten, so three zoom levels change the scale tenfold.
     */
    private final static double ZOOM_STEP = Math.pow(10, 1f / 3);

    /**
     * Exponent of ZOOM_STEP applied to initialScale; higher levels mean more time per pixel.
     */
    private int zoomLevel = 0;

    /**
     * Lowest level setZoomLevel accepts; recomputeScale raises it when the scaled span would be
     * too large, and resetZoom clears it.
     */
    private int minZoomLevel = Integer.MIN_VALUE;

    private int labelDigits;
    private int tickSpacing;
    private int minorTickSpacing;
    private int tickPixels;
    private int longTickPixels;

    private TimeRuler formatter;

    private JButton zoomInButton, zoomOutButton, resetButton;
    private ScrollPane graph;
    private JPanel bottomPanel;
    private Box centerBox;

    /**
     * Last hovered point with the view position subtracted, replayed by onZoomChanged after
     * rescaling; null once the mouse leaves the viewport.
     */
    private Point hoverPoint = null;
    private Timer repaintTimer;
    private double smallUnit;
    private double unit;
    private double largeUnit;
    private double xLargeUnit;
    private double xxLargeUnit;
    private double initialScale;
    /**
     * Time units per pixel: xToTime multiplies by it and timeToX divides by it.
     */
    private double scale;
    private int viewHeight;
    private int viewWidth;
    private final ChartPanel2<F, ?> context;
    private int totalSpan;

    protected GraphComponent(ChartPanel2<F, ?> context)
    {
        this.context = context;
        // initUnits calls the overridable getBaseExponent during construction, so overrides must
        // not depend on subclass fields, which are not yet assigned.
        initUnits();

        totalSpan = getInitialSpan();

        // One-shot 100 ms timer behind scheduleRefresh; it reads graph only when it fires, so
        // init() must have run by then.
        repaintTimer = new Timer(100, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        graph.refreshAll();
                    }
                });
            }
        });

        repaintTimer.setRepeats(false);
    }

    private void initUnits()
    {
        // With the default base exponent of -1: initialScale is 10^1 = 10, unit 0.1, smallUnit
        // 0.0001, largeUnit 100, xLargeUnit 6000 and xxLargeUnit 360000.
        initialScale = Math.pow(10, getMaxZoomLevel());
        scale = initialScale;

        unit = Math.pow(10, getBaseExponent());
        smallUnit = unit / 1000;
        largeUnit = unit * 1000;
        xLargeUnit = 60 * largeUnit;
        xxLargeUnit = 60 * xLargeUnit;
    }

    protected int getMaxZoomLevel()
    {
        return getBaseExponent() + 2;
    }

    public int getBaseExponent()
    {
        return -1;
    }

    public double getSmallUnit()
    {
        return smallUnit;
    }

    public double getUnit()
    {
        return unit;
    }

    public double getLargeUnit()
    {
        return largeUnit;
    }

    public double getXLargeUnit()
    {
        return xLargeUnit;
    }

    public double getXXLargeUnit()
    {
        return xxLargeUnit;
    }

    @Override
    public void onItemChanged(ValueItem evt)
    {
        // Changes coming from the owning panel go through the delayed timer; any other source
        // repaints at once.
        if (evt.getSource() == context)
            scheduleRefresh();
        else
            graph.refreshAll();
    }

    public ChartPanel2 getContext()
    {
        return context;
    }

    public abstract void writeData(PrintWriter writer, File dest);

    protected abstract Box createCenterBox();

    protected abstract int getInitialSpan();

    protected abstract int getMaxLabelDigits();

    protected abstract void paintContent(Graphics2D g, int startPixel, int endPixel);

    protected abstract boolean isZoomable();

    protected abstract void onHover(Point p);

    public abstract int getTimeOffset();

    protected boolean hasMajorTicks()
    {
        TickMarks tickMarks = context.getViewConfig().getTimeGridlines();
        // Major ticks show in both major modes, minor ticks only in the combined one.
        return tickMarks == TickMarks.MAJOR || tickMarks == TickMarks.MAJOR_AND_MINOR;
    }

    protected boolean hasMinorTicks()
    {
        return context.getViewConfig().getTimeGridlines() == TickMarks.MAJOR_AND_MINOR;
    }

    public boolean usesTimeScale()
    {
        GridMode gridMode = context.getViewConfig().getBookmarks();
        return gridMode == GridMode.TIME_SCALE || gridMode == GridMode.ENTIRE_VIEW;
    }

    /**
     * Bookmarks are marked on the time scale in both the time scale and the entire view grid modes.
     */
    public boolean isShowingMarkers()
    {
        return usesTimeScale();
    }

    /**
     * Bookmark lines and labels across the whole chart are shown only in the entire view mode.
     */
    public boolean isShowingLabels()
    {
        return isEntireView();
    }

    /**
     * Whether time labels are shown as minutes and seconds rather than in the unit of the tick
     * spacing.
     */
    protected boolean isClockMode()
    {
        return false;
    }

    public boolean isEntireView()
    {
        return context.getViewConfig().getBookmarks() == GridMode.ENTIRE_VIEW;
    }

    public String getTooltipText(Point p)
    {
        BookmarkManager bm = context.getBookmarkManager();
        // No tooltip without a bookmark manager; otherwise the bookmark text at the mouse x.
        return bm == null ? null : bm.bookmarkTextAt(p.x);
    }

    public Dimension getViewSize()
    {
        return new Dimension(viewWidth, viewHeight);
    }

    public int unitIncrement(int orientation)
    {
        // Horizontal scrolling moves by one tick, or by ten ticks per block; vertical uses fixed
        // 10 and 100 pixels.
        return orientation == SwingConstants.HORIZONTAL ? tickPixels : 10;
    }

    public int blockIncrement(int orientation)
    {
        return orientation == SwingConstants.HORIZONTAL ? longTickPixels : 100;
    }

    public void setViewSize(int viewWidth, int viewHeight)
    {
        // Width follows the viewport only in scale-to-fit mode; height is never taken here because
        // tracksHeight is false, so subclasses set it through setViewHeight.
        if(tracksWidth())
            this.viewWidth = viewWidth;
        if(tracksHeight())
            this.viewHeight = viewHeight;
    }

    public boolean tracksWidth()
    {
        return isScalingEnabled();
    }

    public boolean tracksHeight()
    {
        return false;
    }

    public BufferedImage captureImage()
    {
        return graph.captureImage();
    }

    public void paintTo(BufferedComponent component, Graphics2D g)
    {
        // Painting excludes any other code that synchronizes on the same panel object.
        synchronized(context)
        {
            // After the shift, the clip is in content coordinates, and its x range is turned into
            // a time range for paintContent without snapping to ticks.
            g.translate(LEFT_MARGIN, 0);

            // Fill background with white.
            Rectangle clip = g.getClipBounds();
            Color c = g.getColor();
            g.setColor(Color.white);
            g.fill(clip);
            g.setColor(c);

            paintContent(g, getStartPixel(clip, false), getEndPixel(clip, false));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        recomputeScale();
    }

    public F getFrontend()
    {
        return context.getFrontend();
    }

    public void scheduleRefresh()
    {
        repaintTimer.start();
    }

    public int getTotalSpan()
    {
        return totalSpan;
    }

    public void setTotalSpan(int totalSpan)
    {
        // Spans below the initial span are ignored, but the zoom options menu is refreshed either
        // way.
        if(totalSpan >= getInitialSpan())
        {
            this.totalSpan = totalSpan;

            int viewWidth = graph.getViewport().getWidth();
    
            if(isScalingEnabled())
            {
                this.viewWidth = viewWidth;
    
                // Fits the span into the viewport minus both margins: span 60000 in a 670-pixel
                // viewport gives 60000 / 600 = 100; a zero span or a viewport of 70 pixels or less
                // falls back to initialScale instead of dividing by zero or a negative width.
                if(totalSpan > 0 && viewWidth > 2 * LEFT_MARGIN)
                    scale = totalSpan * 1.0 / (this.viewWidth - 2 * LEFT_MARGIN);
                else
                    scale = initialScale;
            }
    
            // Metrics are recomputed from the new scale before the scroll bars read the view
            // width.
            refreshView();
            graph.updateScrollBars();
        }
        context.getZoomOptionsMenu().refresh();
    }
    
    public void reapplySpan()
    {
        if(totalSpan > 0)
            setTotalSpan(totalSpan);
    }

    public void resetZoom()
    {
        // Lifts the zoom floor first so the current level is accepted again, then restores the
        // initial span.
        minZoomLevel = Integer.MIN_VALUE;
        setZoomLevel(zoomLevel);
        setTotalSpan(getInitialSpan());
        refreshView();
    }

    public double getScale()
    {
        return scale;
    }

    public String formatValue(int value, int absUnits)
    {
        return formatter.formatTime(value, absUnits);
    }

    public String formatTick(int value)
    {
        return formatter.formatTime(value, 2);
    }

    public boolean isScalingEnabled()
    {
        if(!getFrontend().isCloseable())
            return false;

        return context.getViewConfig().isScaleToFit();
    }

    public void setScalingEnabled(boolean scalingEnabled)
    {
        context.getViewConfig().setScaleToFit(scalingEnabled);

        ApplicationContext.getInstance().applyChanges();
    }

    public void updateLayout()
    {
        boolean scalingEnabled = isScalingEnabled();

        if(scalingEnabled)
        {
            graph.scrollToLeft();
            reapplySpan();
        }
        else
            reapplyZoom();

        graph.updateScrollBars();

        if(!scalingEnabled && isAutoFetch())
            graph.scrollToEnd();

        context.getZoomOptionsMenu().refresh();
    }

    protected boolean isAutoFetch()
    {
        return true;
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    public boolean setZoomLevel(int level)
    {
        if(level < minZoomLevel)
            return false;

        boolean changed = zoomLevel != level;
        zoomLevel = level;

        // Level 3 from initialScale 10 gives about 100 time units per pixel; the scale is rebuilt
        // even when the level is unchanged, which reapplyZoom relies on.
        scale = initialScale * Math.pow(ZOOM_STEP, level);
        onZoomChanged();
        updateButtonStates();
        return changed;
    }

    public void reapplyZoom()
    {
        setZoomLevel(zoomLevel);
    }

    public void refreshResetButton()
    {
        if(resetButton != null)
        {
            // Clears any text the bound action put on the button, keeping it icon-only.
            resetButton.setText(null);
            updateButtonStates();
        }
    }

    public void rebuildCenter()
    {
        bottomPanel.remove(centerBox);
        bottomPanel.add(centerBox = createCenterBox(), BorderLayout.CENTER);
        bottomPanel.revalidate();
    }

    public void refreshView()
    {
        recomputeScale();
        refreshGraph();
    }

    public int xToTime(int x)
    {
        // Scale 10, x 135 and no scroll give 10 × (135 − 35) = 1000; timeToX inverts this up to
        // int truncation.
        return (int)(scale * (x - LEFT_MARGIN + graph.getHorizontalValue()));
    }

    public int timeToX(int timeGraph)
    {
        return (int)(timeGraph / scale - graph.getHorizontalValue() + LEFT_MARGIN);
    }

    protected void onZoomChanged()
    {
        // In scale-to-fit mode the span is refitted after the zoom-derived scale, so the fitted
        // scale is the one that remains.
        refreshView();
        if(isScalingEnabled())
            reapplySpan();
        // Adds the current view position back to the stored hover point before replaying it.
        if(hoverPoint != null)
            onHover(toGraphPoint(hoverPoint, false));
    }

    protected TimeRuler getFormatter()
    {
        return formatter;
    }

    protected boolean usesNumberLabels()
    {
        return false;
    }

    protected JButton getZoomInButton()
    {
        return zoomInButton;
    }

    protected JButton getZoomOutButton()
    {
        return zoomOutButton;
    }

    protected JButton getResetButton()
    {
        return resetButton;
    }

    protected JPanel getBottomPanel()
    {
        return bottomPanel;
    }

    protected int getViewHeight()
    {
        return viewHeight;
    }

    protected int getViewWidth()
    {
        return viewWidth;
    }

    protected void setViewHeight(int viewHeight)
    {
        this.viewHeight = viewHeight;
    }

    protected int getLabelDigits()
    {
        return labelDigits;
    }

    protected int getTickSpacing()
    {
        return tickSpacing;
    }

    protected int getMinorTickSpacing()
    {
        return minorTickSpacing;
    }

    public ScrollPane getGraph()
    {
        return graph;
    }

    protected void init()
    {
        // Layout needs the built components, and the listeners need the scroll pane and its
        // viewport.
        createComponents();
        layoutComponents();
        addListeners();
    }

    protected int getStartPixel(Rectangle clip, boolean includeLabels)
    {
        // The result is in time units: one pixel left of the clip, times the scale. With labels it
        // snaps down to a tick, so clip.x 101, scale 10 and tickSpacing 300 give 1000 and then
        // 900. It never goes below 0.
        int startPixel = (int)((clip.x - 1) * scale);
        if(includeLabels)
            startPixel -= startPixel % tickSpacing;
        return Math.max(0, startPixel);
    }

    protected int getEndPixel(Rectangle clip, boolean includeLabels)
    {
        int endPixel = (int)((clip.x + clip.width + 1) * scale);
        if(includeLabels)
        {
            endPixel += endPixel % tickSpacing;
            // The extra tick is added only while it still lies inside the total span.
            if(endPixel + tickSpacing < totalSpan)
                endPixel += tickSpacing; // add missing tick
        }
        return endPixel;
    }

    protected void createComponents()
    {
        // The ruler must exist before the scroll pane, which takes it as a constructor argument.
        formatter = new TimeRuler(this);

        SizedPainter graphModel = createGraphModel();

        boolean autoFetch = isAutoFetch();

        // Left legends are created only when a graph model exists; right ones are always
        // requested.
        graph = new ScrollPane(this, graphModel, formatter,
                              graphModel == null ? null : createLegendComponent(TOP, LEFT),
                              createLegendComponent(TOP, RIGHT),
                              graphModel == null ? null : createLegendComponent(BOTTOM, LEFT),
                              createLegendComponent(BOTTOM, RIGHT),
                              autoFetch, autoFetch);
        // The buttons are bound to the panel's actions, so enabling an action in
        // updateButtonStates also enables its button.
        zoomInButton = createToolButton(context.getZoomLevelMenu(), BUTTON_SIZE);
        zoomOutButton = createToolButton(context.getZoomRangeMenu(), BUTTON_SIZE);
        resetButton = createToolButton(context.getZoomOptionsMenu(), BUTTON_SIZE);

        bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBackground(Color.WHITE);
    }

    protected JPanel decorateBottom(JPanel panel)
    {
        return panel;
    }

    protected SizedPainter createGraphModel()
    {
        return null;
    }
    
    protected JComponent createLegendComponent(int vertical, int horizontal)
    {
        // Only the bottom-right corner gets a bordered filler panel unless a subclass overrides
        // this.
        if(vertical == BOTTOM && horizontal == RIGHT)
            return new BorderedPanel(true, true, false, false);

        return null;
    }

    protected void layoutComponents()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLoweredBevelBorder());
        setBackground(Color.white);

        bottomPanel.add(centerBox = createCenterBox(), BorderLayout.CENTER);
        bottomPanel.add(createToolbar(), BorderLayout.EAST);

        add(graph, BorderLayout.CENTER);
        add(decorateBottom(bottomPanel), BorderLayout.SOUTH);
        updateButtonStates();
    }

    protected void addListeners()
    {
        addPropertyChangeListener("border", this);

        MouseListener clickMouseListener = context.getMouseListener();

        ScrollViewport viewport = graph.getViewport();
        viewport.addMouseListener(clickMouseListener);

        graph.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                onResized();
            }
        });

        viewport.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                // onHover gets the raw viewport point; the stored copy has the view position
                // subtracted.
                Point p = e.getPoint();
                onHover(p);
                hoverPoint = toGraphPoint(p, true);
            }
        });

        viewport.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseExited(MouseEvent e)
            {
                // With hover disabled, leaving the viewport keeps the last hover point and
                // highlight.
                if(isHoverDisabled())
                    return;

                hoverPoint = null;
                clearHighlight();
            }
        });
    }

    protected boolean isHoverDisabled()
    {
        return false;
    }

    protected void clearHighlight()
    {
        getFrontend().getSessionState().setHighlight(null);
    }

    protected Point toGraphPoint(Point p, boolean negative)
    {
        // Works on a copy so the caller's point is not moved; negative subtracts the view
        // position, otherwise it is added.
        p = (Point)p.clone();

        Point vp = graph.getViewPosition();

        int factor = negative ? -1 : 1;

        p.translate(factor * vp.x, factor * vp.y);

        return p;
    }

    protected void onResized()
    {
        updateButtonStates();
        updateLayout();
        context.refreshPanel();
    }

    protected void updateButtonStates()
    {
        // The zoom level action needs a level above the floor, a zoomable chart, no scale-to-fit,
        // and more label digits than getMaxLabelDigits.
        context.getZoomLevelMenu().setEnabled(zoomLevel != minZoomLevel && isZoomable()
                && !isScalingEnabled() && labelDigits > getMaxLabelDigits());

        // The zoom range action also needs content wider than the viewport.
        context.getZoomRangeMenu().setEnabled(isZoomable()
                && !isScalingEnabled() && isContentNarrower());
    }

    protected boolean isContentNarrower()
    {
        return graph.getViewport().getWidth() < viewWidth;
    }

    protected void refreshGraph()
    {
        graph.refreshAll();
    }

    protected void recomputeScale()
    {
        // count the zoom steps needed to bring the scaled span below the maximum
        int zoomOut = 0;
        // Each step divides the scaled span by ZOOM_STEP; a span 5 times the maximum needs 3
        // steps, since 2.154² ≈ 4.64 is too small.
        while(totalSpan / scale / Math.pow(ZOOM_STEP, zoomOut) > MAX_SCALED_SPAN)
            ++zoomOut;

        if(zoomOut > 0)
        {
            // Raises the floor and jumps to it; setZoomLevel re-enters this method through
            // onZoomChanged and refreshView.
            minZoomLevel = zoomLevel + zoomOut;
            setZoomLevel(minZoomLevel);
        }

        // Span 60000 at scale 10 gives 6000 + 70 = 6070 pixels.
        viewWidth = (int)(totalSpan / scale) + 2 * LEFT_MARGIN;

        // At scale 10, log10(800) + 1 ≈ 3.9 truncates to 3, so tickSpacing is 1000 and ticks sit
        // 100 pixels apart.
        labelDigits = (int)(INV_LN10 * Math.log(MIN_LABEL_SPACING * scale) + 1);
        tickSpacing = (int)Math.pow(10, labelDigits);

        int viewportWidth = graph.getViewport().getWidth();

        // In scale-to-fit mode, a tick wider than a viewport of over 300 pixels drops one decade.
        if(isScalingEnabled() &&
                tickSpacing / scale > viewportWidth && viewportWidth > 300)
        {
            tickSpacing /= 10;
            --labelDigits;
        }

        // With base exponent -1 this applies from 4 digits: at scale 100, a spacing of 10000
        // becomes 6000, with minor ticks at 600 and ticks 60 pixels apart.
        if(labelDigits > getBaseExponent() + 4)
            tickSpacing *= 0.6;

        minorTickSpacing = tickSpacing / 10;
        tickPixels = (int)(tickSpacing / scale);
        longTickPixels = 10 * tickPixels;
    }

    protected void addLegendEntry(String text, Color color, Box box)
    {
        box.add(Box.createHorizontalStrut(5));
        box.add(new JLabel(new ColorIcon(color, Color.BLACK)));
        box.add(Box.createHorizontalStrut(5));
        box.add(new JLabel(text));
        box.add(Box.createHorizontalStrut(5));
    }

    protected String formatHoverLabel(Point p)
    {
        String hoverLabel = null;
        int realX = xToTime(p.x);

        // Times at or below zero get no label.
        if(realX > 0)
        {
            if(usesNumberLabels())
                hoverLabel = formatNumber((int)(Math.round(realX / THOUSAND) + 1));
            else
                hoverLabel = formatter.formatTime(realX, 2);
        }
        return hoverLabel;
    }

    protected String formatNumber(int value)
    {
        return String.valueOf(value);
    }

    protected void writeLegendEntry(String title, Color color, PrintWriter writer, File dest)
    {
        new ColorIcon(color, Color.black).writeHtml(writer, dest);
        writer.print(title);
        writer.print("&nbsp;&nbsp;");
    }

    protected JButton createToolButton(Action action, Dimension size)
    {
        JButton button = new JButton(action);
        // Icon-only, with minimum, preferred and maximum sizes all fixed, so box layouts cannot
        // stretch it.
        button.setText(null);
        button.setMinimumSize(size);
        button.setPreferredSize(size);
        button.setMaximumSize(size);

        if(Platform.isMacLookAndFeel())
            button.putClientProperty("JButton.buttonType", "toolbar");

        return ButtonUtils.whitenButton(button);
    }

    protected Box createToolbar()
    {
        Box toolbar = Box.createHorizontalBox();
        // The glue pushes the buttons to the right edge.
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(zoomInButton);
        toolbar.add(zoomOutButton);
        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(resetButton);
        return toolbar;
    }

    public boolean supportsSelection()
    {
        return true;
    }
}
