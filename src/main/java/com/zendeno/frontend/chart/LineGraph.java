package com.zendeno.frontend.chart;

import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.timeline.SampleBuffer;
import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.File;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Line chart of the series of a telemetry over time. Each series is drawn as a polyline in its own
 * color; the legend shows the latest value of every series.
 */
public class LineGraph<F extends FrontendView> extends AbstractAxisPanel<F>
{
    protected static final Stroke lineStroke = new BasicStroke(1.5f);

    /**
     * Default span of an empty chart: one minute in the 10 ms time unit of the samples.
     */
    private static final int INITIAL_SPAN = 6000;

    private GraphModelBase<F, ?> page;
    /**
     * -1 means no hover line; clearHighlight sets it back to this.
     */
    private int hoverX = -1;

    public LineGraph(GraphModelBase<F, ?> page)
    {
        super(page);
        this.page = page;
        // This runs before a subclass constructor has assigned its fields. Anything init reaches
        // in a subclass sees them unset, which DifferentialGraph.paintData allows for with its
        // null check on typePanel.
        init();
    }

    /**
     * A chart point list in view coordinates.
     */
    public static class Polyline
    {
        public int[] xs;
        public int[] ys;
        /**
         * Only the first count entries of xs and ys are valid points.
         */
        public int count;

        public Polyline(int capacity)
        {
            xs = new int[capacity];
            ys = new int[capacity];
        }
    }

    public GraphModelBase<F, ?> getPage()
    {
        return page;
    }

    public TelemetryBase getTelemetry()
    {
        return page.getTelemetry();
    }

    protected boolean hasData()
    {
        return true;
    }

    /**
     * Number of series that this chart shows.
     */
    public int getValueCount()
    {
        return getTelemetry().getSeriesMap().size();
    }

    @Override
    protected int getAxisMaximum()
    {
        // At least 1, so an empty or all-zero telemetry still has a non-zero axis.
        return Math.max(1, getTelemetry().getMaxValue());
    }

    @Override
    protected String formatAxisValue(int value)
    {
        return formatSample(value);
    }

    /**
     * Text of a sample value: the number, in the unit that the telemetry names for the axis
     * maximum, and that unit. A unit that grows with the maximum (kB, MB, GB) steps by thousands.
     * Values below ten units show two digits (1.5 GB, 0.41 GB), cut off as whole units are.
     */
    public String formatSample(int value)
    {
        // The unit is the one the telemetry names for the axis maximum, so every value on the axis
        // uses the same unit.
        String unit = getTelemetry().formatValue(getAxisMaximum());
        if (unit.length() == 0)
            return FrontendApplication.formatNumber(value);
        int divisor = 1;
        // The divisor is the first of 1, 1000 and 1000000 for which the telemetry names the same
        // unit. If none matches, the loop stops at a million and that is used.
        while (divisor < 1000000 && !unit.equals(getTelemetry().formatValue(divisor)))
            divisor *= 1000;
        // The divisor is a power of ten, so this exact division always terminates.
        BigDecimal shown = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor));
        // Both branches truncate towards zero. 1.57 becomes 1.5, 0.417 becomes 0.41, and 12.9
        // becomes 12.
        shown = shown.compareTo(BigDecimal.TEN) < 0 ? shown.round(new MathContext(2, RoundingMode.DOWN)) : shown.setScale(0, RoundingMode.DOWN);
        NumberFormat format = NumberFormat.getNumberInstance();
        // Raised from the default of 3 so that two significant digits survive a large divisor: 1
        // divided by a million shows as 0.000001.
        format.setMaximumFractionDigits(6);
        return format.format(shown) + " " + unit;
    }

    /**
     * Value of a sample in an export; plain values are written without unit.
     */
    public String formatExportValue(int value, boolean plain, boolean withUnit, boolean grouping)
    {
        return plain ? String.valueOf(value) : formatSample(value);
    }

    /**
     * Computes the points of a series for the current scale. Returns null for a series without
     * samples.
     */
    protected Polyline computePolyline(Series series, int width, int height)
    {
        if (series == null)
            return null;
        SampleBuffer.Storage buffer = series.getBuffer();
        int size = buffer.getSize();
        // Callers skip a null polyline, so empty series simply draw nothing.
        if (size == 0)
            return null;
        int[] times = buffer.getTimes();
        int[] values = buffer.getValues();
        Polyline polyline = new Polyline(size);
        double scale = getScale();
        int start = getTimeOffset();
        for (int i = 0; i < size; i++)
        {
            // x is the time since the offset divided by the time units per pixel, truncated; time
            // 1500, offset 500 and scale 10 give x 100.
            polyline.xs[i] = (int)((times[i] - start) / scale);
            polyline.ys[i] = valueToY(values[i]);
        }
        polyline.count = size;
        return polyline;
    }

    /**
     * Draws all series of the telemetry.
     */
    protected void paintData(Graphics2D g2d, int width, int height)
    {
        // Antialiasing and stroke are saved here and restored at the end, so later painting on the
        // same Graphics keeps its settings.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Stroke oldStroke = g2d.getStroke();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(lineStroke);
        for (Iterator<Series> i = getTelemetry().seriesIterator(); i.hasNext();)
        {
            Series series = i.next();
            Polyline polyline = computePolyline(series, width, height);
            if (polyline == null)
                continue;
            g2d.setColor(series.getColor());
            g2d.drawPolyline(polyline.xs, polyline.ys, polyline.count);
        }
        g2d.setStroke(oldStroke);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    @Override
    protected void paintContent(Graphics2D g, int startTime, int endTime)
    {
        if (hasData())
        {
            paintData(g, getViewWidth(), getViewHeight());
            if (hoverX >= 0)
            {
                g.setColor(GRID_COLOR);
                g.drawLine(hoverX, 0, hoverX, getViewHeight());
            }
        }
        super.paintContent(g, startTime, endTime);
    }

    /**
     * The legend with the color, the name and the latest value of each series.
     */
    protected Box createLegend()
    {
        Box legend = Box.createHorizontalBox();
        for (Iterator<Series> i = getTelemetry().seriesIterator(); i.hasNext();)
        {
            Series series = i.next();
            addLegendEntry(series.getLabel() + ":", series.getColor(), legend);
            legend.add(new SeriesLabel(series, this));
            legend.add(Box.createHorizontalStrut(10));
        }
        legend.add(Box.createHorizontalGlue());
        return legend;
    }

    @Override
    protected Box createCenterBox()
    {
        return createLegend();
    }

    @Override
    public void writeData(PrintWriter writer, File dest)
    {
        for (Iterator<Series> i = getTelemetry().seriesIterator(); i.hasNext();)
        {
            Series series = i.next();
            writeLegendEntry(series.getLabel(), series.getColor(), writer, dest);
        }
        writer.print("<br />\n");
    }

    @Override
    protected int getInitialSpan()
    {
        return INITIAL_SPAN;
    }

    @Override
    protected int getMaxLabelDigits()
    {
        return 2;
    }

    @Override
    protected boolean isZoomable()
    {
        return true;
    }

    @Override
    protected void onHover(Point p)
    {
        // Mouse coordinates are turned into content coordinates: p.x 120, margin 40 and scroll 300
        // give 380.
        hoverX = p.x - LEFT_MARGIN + getGraph().getHorizontalValue();
        setLabelText(formatHoverLabel(p));
        scheduleRefresh();
    }

    @Override
    protected void clearHighlight()
    {
        hoverX = -1;
        setLabelText(null);
        scheduleRefresh();
    }

    /**
     * Samples are kept relative to the start of the telemetry.
     */
    @Override
    public int getTimeOffset()
    {
        int start = getTelemetry().getStart();
        // A start of Integer.MAX_VALUE is taken as offset 0.
        return start == Integer.MAX_VALUE ? 0 : start;
    }

    /**
     * Rebuilds the legend and repaints the chart after the telemetry has changed.
     */
    public void refreshData()
    {
        // The legend is rebuilt because its entries come from the current series.
        rebuildCenter();
        refreshDisplay();
    }

    public void refreshDisplay()
    {
        // the value axis is as wide as the label of the maximum, which grows with the data
        getGraph().getRowHeader().revalidate();
        refreshView();
    }
}
