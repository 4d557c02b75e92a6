package com.zendeno.frontend.chart;

import com.zendeno.frontend.FrontendView;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Bar chart over time. Subclasses sort their data into bins of equal width; each bin is drawn as a
 * bar whose height is the count of the bin.
 */
public abstract class HistogramView<F extends FrontendView> extends AbstractAxisPanel<F>
{
    private static final Color BAR_COLOR = new Color(0, 92, 184);

    /**
     * A bin of the histogram: a range of time and the count that falls into it.
     */
    public static class Bin
    {
        private long start;
        private long end;
        public int count;

        public Bin(long start, long end)
        {
            this.start = start;
            this.end = end;
        }

        public long getStart()
        {
            return start;
        }

        public long getEnd()
        {
            return end;
        }
    }

    /**
     * Replaced rather than cleared on each rebuild, so a list returned by getBins earlier keeps
     * the old bins.
     */
    private List<Bin> bins = new ArrayList<Bin>();
    private int maxHeight = 20;
    private int maxCount;
    private int cellWidth;

    protected HistogramView(ChartPanel2<F, ?> owner)
    {
        super(owner);
    }

    /**
     * Adds the bins for the current zoom to the list and returns the height of the value axis.
     */
    protected abstract int computeMaxHeight(List<Bin> bins);

    /**
     * The time span of the data.
     */
    protected abstract int getTotalDuration();

    /**
     * Caption of the value axis.
     */
    protected String getTitle()
    {
        return null;
    }

    protected boolean isLogScale()
    {
        return false;
    }

    protected boolean shouldShowLabels()
    {
        return false;
    }

    protected JPanel createOverlayPanel(JPanel wrapper)
    {
        return wrapper;
    }

    protected void addGlue(Box box)
    {
    }

    /**
     * Time units per pixel at the current zoom.
     */
    public double getPixelsPerUnit()
    {
        return getScale();
    }

    /**
     * Width of one bar in pixels.
     */
    public int getCellWidth()
    {
        return cellWidth;
    }

    public List<Bin> getBins()
    {
        return bins;
    }

    /**
     * Sorts the data into bins again and repaints.
     */
    public void refreshChart()
    {
        rebuildBins();
        // With the initial span of 0 used here, the total span is the data duration unless a
        // subclass overrides getInitialSpan.
        setTotalSpan(Math.max(getInitialSpan(), getTotalDuration()));
        refreshView();
    }

    private void rebuildBins()
    {
        bins = new ArrayList<Bin>();
        // computeMaxHeight fills the fresh list; the largest count is taken only after that.
        maxHeight = computeMaxHeight(bins);
        maxCount = 0;
        for (Bin bin : bins)
            maxCount = Math.max(maxCount, bin.count);
        // Taken from the first bin alone, since bins are of equal width; a bin of 0 to 500 at
        // scale 10 gives 50 pixels. With no bins the width is 0.
        cellWidth = bins.isEmpty() ? 0 : (int)((bins.get(0).getEnd() - bins.get(0).getStart()) / getScale());
    }

    @Override
    protected void onZoomChanged()
    {
        super.onZoomChanged();
        // The bins and their pixel width depend on the scale, so they are rebuilt on zoom, but
        // only once a graph is present.
        if (getGraph() != null)
            rebuildBins();
    }

    /**
     * Adds the start time and the count of a bin to an export row; false past the last bin.
     */
    public boolean getBinValues(int row, List<String> values)
    {
        // A row past the last bin returns false, which ends the export.
        if (row >= bins.size())
            return false;
        Bin bin = bins.get(row);
        values.add(formatValue((int)bin.getStart(), 2));
        values.add(String.valueOf(bin.count));
        return true;
    }

    @Override
    protected int getAxisMaximum()
    {
        // The largest count is found once per rebuild: valueToY asks for the maximum for every bar.
        return Math.max(maxHeight, isLogScale() ? log(maxCount) : maxCount);
    }

    private static int log(int value)
    {
        // Counts of 0 or less map to 0. Otherwise 1 maps to 4, 9 to 10 and 99 to 20, so ten times
        // as many counts adds 10.
        return value <= 0 ? 0 : (int)Math.ceil(Math.log10(value + 1) * 10);
    }

    @Override
    protected void paintContent(Graphics2D g, int startTime, int endTime)
    {
        double scale = getScale();
        FontMetrics metrics = g.getFontMetrics();
        int base = valueToY(getMinimum());
        for (Bin bin : bins)
        {
            // Bins entirely outside the visible time, and empty bins, are skipped. A bin whose end
            // equals startTime is still drawn.
            if (bin.getEnd() < startTime || bin.getStart() > endTime || bin.count <= 0)
                continue;
            int x1 = (int)(bin.getStart() / scale);
            int x2 = (int)(bin.getEnd() / scale);
            int y = valueToY(isLogScale() ? log(bin.count) : bin.count);
            g.setColor(BAR_COLOR);
            // The extra pixel subtracted leaves a one-pixel gap between neighbouring bars, but a
            // bar is never narrower than 1; from x 100 to 150 the width is 49.
            g.fillRect(x1, y, Math.max(1, x2 - x1 - 1), base - y);
            if (shouldShowLabels())
            {
                g.setColor(Color.black);
                // The label is raised by the descent so that its letters stay clear of the bar.
                g.drawString(String.valueOf(bin.count), x1, y - metrics.getDescent());
            }
        }
        // Called after the bars, so what the superclass paints lies on top of them.
        super.paintContent(g, startTime, endTime);
    }

    @Override
    protected Box createCenterBox()
    {
        Box box = Box.createHorizontalBox();
        if (getTitle() != null)
        {
            box.add(Box.createHorizontalStrut(5));
            box.add(new JLabel(getTitle()));
        }
        addGlue(box);
        return box;
    }

    @Override
    protected JPanel decorateBottom(JPanel panel)
    {
        return createOverlayPanel(panel);
    }

    @Override
    public void writeData(PrintWriter writer, File dest)
    {
        if (getTitle() != null)
            writer.print(getTitle() + "<br />\n");
    }

    @Override
    protected int getInitialSpan()
    {
        return 0;
    }

    @Override
    protected int getMaxLabelDigits()
    {
        return 0;
    }

    @Override
    protected boolean isZoomable()
    {
        return true;
    }

    @Override
    protected void onHover(Point p)
    {
        int time = xToTime(p.x);
        String text = null;
        for (Bin bin : bins)
        {
            // Bins are half-open: a time equal to a bin's end belongs to the next bin. With no
            // match the text stays null.
            if (bin.getStart() <= time && time < bin.getEnd())
                text = formatValue((int)bin.getStart(), 2) + ": " + bin.count;
        }
        setLabelText(text);
    }

    @Override
    public int getTimeOffset()
    {
        return 0;
    }
}
