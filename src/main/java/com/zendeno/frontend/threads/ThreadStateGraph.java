package com.zendeno.frontend.threads;

import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.core.heapdump.ThreadStatus2;
import com.zendeno.core.timeline.NamedBuffer;
import com.zendeno.core.timeline.SampleBuffer;
import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.choices.RowShading;
import com.zendeno.frontend.chart.ListTimelineView;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.lockgraph.LockingHistoryGraph;
import com.zendeno.frontend.lockgraph.MonitorGraphView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.Box;

/**
 * Graph that shows the individual states a thread is in over time.
 */
public class ThreadStateGraph extends ListTimelineView<SessionWindow> {

    private static final int NO_OFFSET = 0;
    private static final int ROW_HEIGHT = 20;
    private static final int BAR_Y = 6;
    private static final int BAR_HEIGHT = 8;
    private static final int MIN_START_GAP = 100;

    private ThreadHistoryView owner;

    /**
     * Time of the last popup update, or -1. The popup is only updated when
     * the hovered time changes.
     */
    private int hoverTime = -1;

    private StackTracePopup stackPopup;
    
    private String tooltipText;

    public ThreadStateGraph(ThreadHistoryView owner) {
        super(owner, owner.getVisibleItems());

        this.owner = owner;

        // Without a session, hasData, isStriped and isShowingSeparators all return false.
        owner.getFrontend().addSessionListener(this);

        initLayout();
    }

    protected int getTopOffset() {
        return NO_OFFSET;
    }

    @Override
    public int getRowHeight() {
        return ROW_HEIGHT;
    }

    @Override
    protected int getDefaultWidth() {
        return 100;
    }

    @Override
    protected int getTotalHeight() {
        return getHeaderHeight() + 3;
    }

    @Override
    protected boolean hasData() {
        return getFrontend().getSession() != null;
    }

    @Override
    public int getOffsetX() {
        // x 0 corresponds to the owner's min time; threadTimeToX subtracts the same value.
        return owner.getMinTime();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setHeaderTitle("Threads");
    }

    @Override
    protected boolean isStriped() {
        if (getFrontend().getSession() == null) {
            return false;
        }
        return owner.getViewConfig().getShading() == RowShading.RASTER;
    }

    @Override
    protected boolean isShowingSeparators() {
        if (getFrontend().getSession() == null) {
            return false;
        }
        return owner.getViewConfig().getShading() == RowShading.LINES;
    }

    @Override
    public void writeData(PrintWriter out, File file) {
        // Export and legend list the same four states in the same order; NO_INFO has no legend
        // entry.
        writeState(ThreadStatus2.RUNNABLE, out, file);
        writeState(ThreadStatus2.WAITING, out, file);
        writeState(ThreadStatus2.BLOCKED, out, file);
        writeState(ThreadStatus2.NET_IO, out, file);
    }

    private void writeState(ThreadStatus2 status, PrintWriter out, File file) {
        writeRow(status.toString(), status.getColor(), out, file);
    }

    @Override
    protected Box createCenterBox() {
        Box legend = Box.createHorizontalBox();
        addLegendItem(ThreadStatus2.RUNNABLE, legend);
        addLegendItem(ThreadStatus2.WAITING, legend);
        addLegendItem(ThreadStatus2.BLOCKED, legend);
        addLegendItem(ThreadStatus2.NET_IO, legend);
        return legend;
    }

    private void addLegendItem(ThreadStatus2 status, Box legend) {
        addLegendEntry(status.toString(), status.getColor(), legend);
    }

    /** An entry is converted into multiple colored segments. */
    @Override
    protected void paintItem(Graphics2D g, NamedBuffer item, int min, int max) {
        ThreadSeries series = (ThreadSeries) item;
        int offset = owner.getMinTime();
        SampleBuffer.Storage buffer = series.getBuffer();
        int [] times = buffer.getTimes();

        ThreadSnapshot thread = series.getThread();
        // Dividing by 10000 gives the sample time unit; setStatusAt multiplies by 10000 for the
        // lock graph. An end time of 0 means the thread has not ended.
        int start = (int) (thread.getThreadStartTime() / 10000);
        int end   = (int) (thread.getThreadEndTime()   / 10000);

        // Match the time window coordinates to the absolute time axis
        int minTime = min + offset;
        // Example: min 0 and max 500 with min time 1200 give the absolute window 1200..1700.
        int maxTime = max + offset;

        if (end != 0 && minTime > end || maxTime < start) {
            // Window outside thread lifespan
            return;
        }

        int n = buffer.getSize();

        if (n == 0) {
            // No state samples recorded for this thread
            paintLifeSpan(g, minTime, maxTime, start, end);
            return;
        }

        // There might be segments outside the visible time window. But we want
        // to paint a little beyond the window to catch samples not quite
        // within the zoomed area (would otherwise cause a hole).

        int topSampleOnLifeSpan = n - 1;
        int first = series.findIndex(minTime, times, topSampleOnLifeSpan);
        // Widening by one sample each side is clamped to 0..n-1 so it never indexes past the
        // buffer.
        first = Math.max(0, first - 1);
        int last = series.findIndex(maxTime, times, topSampleOnLifeSpan);
        last = Math.min(n - 1, last + 1);

        boolean startSeen = false;

        // Only when sample 0 is painted and arrives more than MIN_START_GAP after the thread
        // start; startSeen then stops paintSegments from stretching sample 0 back to the start.
        if (first == 0 && times[0] - start > MIN_START_GAP) {
            // There might be a gap between the thread start time and the first
            // thread status sample we received. To show that, don't start
            // painting blindly but indicate this specifically.

            paintStartSegment(g, minTime, maxTime, start, times[0]);
            startSeen = true;
        }

        // min and max stay relative to the axis origin here, not absolute.
        paintSegments(g, series, min, max, first, last, start, end, startSeen);
    }

    /**
     * Paint the individual segments of the thread history. Each segment
     * covers the length the thread was continuously in a state.
     *
     * @param g the Graphics object to paint on
     * @param series the thread series to paint
     * @param min the left clip position relative to the time axis origin
     * @param max the right clip position relative to the time axis origin
     * @param firstSample the first sample to paint
     * @param lastSample the last sample to paint
     * @param startTime the thread start time
     * @param endTime the thread end time
     * @param startSeen if we painted a special segment for the thread start
     */
    private void paintSegments(
        Graphics2D g,
        ThreadSeries series,
        int min,
        int max,
        int firstSample,
        int lastSample,
        int startTime,
        int endTime,
        boolean startSeen
    ) {
        SampleBuffer.Storage buffer = series.getBuffer();
        int [] times = buffer.getTimes();
        int [] values = buffer.getValues();
        int n = buffer.getSize();
        int maxSample = n - 1;

        // Milliseconds per pixel; time lengths divide by it to become pixel widths.
        double scale = getMillisPerPixel();
        int maxTime = owner.getMaxTime();

        // Per state ordinal, time not yet shown as pixels; picks the fill for holes.
        int[] knownLengths = new int[ThreadStatus2.values().length];
        // 0 means nothing painted yet; the first segment sets it to its own x.
        int endX = 0;

        // Clip bounds in pixels, one wider each side: min 300 and max 900 at scale 3 give 99 and
        // 301.
        int minOffset =  (int) ((min / scale)) - 1;
        int maxOffset =  (int) ((max / scale)) + 1;

        for (int i = firstSample; i <= lastSample; ++i) {

            // Sample 0 reaches back to the thread start unless the start segment already covers
            // it.
            int start = (i == 0 && !startSeen ? startTime : times[i]);
            int end;
            if (i == maxSample) {
                // The last sample runs to the thread end or, for a live thread, to the owner's max
                // time.
                end = (endTime == 0 ? maxTime : endTime);
            } else {
                end = times [i + 1];
            }

            // For an ended thread no segment runs past the end, and a segment starting after it
            // stops the loop.
            if (endTime != 0) {
                if (start > endTime) {
                    return;
                }
                end = Math.min(end, endTime);
            }

            // These are values without zoom visibility checking
            int length = end - start;
            ThreadStatus2 status = ThreadStatus2.fromId(values [i]);
            int ord = status.ordinal();

            // Truncates: 25 ms at scale 10 gives 2 pixels, leaving 5 ms unpainted; such losses
            // create the holes repaired below.
            int endTemp = (int) (length / scale);
            int xTemp = threadTimeToX(start);

            // Stops at the first segment starting right of the clip; later samples are not
            // examined.
            if (xTemp > maxOffset) {
                // Beyond the right of the painted area
                return;
            }

            if (endX == 0) {
                endX = xTemp;
            }

            if (xTemp > endX) {
                // There is an ugly hole in the bar. Try to repair it by
                // extending whatever seems to be dominating the hole, or failing that, this segment to the left.
                int gap = xTemp - endX;
                if (!paintDominantState(g, endX, gap, scale, knownLengths)) {
                    xTemp -= gap;
                    endTemp += gap;
                }
            }

            // Clip it for points left of minOffset and right of maxOffset
            endTemp = Math.min(endTemp, maxOffset - xTemp);
            int beginSkipShort =  Math.max(0, minOffset - xTemp);

            int trimIntShort = xTemp + beginSkipShort;
            int trimEndShort = endTemp - beginSkipShort;

            // Only painted pixels advance endX; a fully clipped segment credits its whole length
            // to its state.
            if (trimEndShort > 0) {
                fillStateBar(g, status, trimIntShort, trimEndShort);
                endX = trimIntShort + trimEndShort;
                // The segment's time beyond its painted width is credited to its state.
                knownLengths[ord] += (int) (length - trimEndShort * scale);
            } else {
                knownLengths[ord] += length;
            }
        }

        if (lastSample == buffer.getSize() - 1) {
            // Mark the final state at the end time
            int endX1 = threadTimeToX(endTime == 0 ? maxTime : endTime);
            fillStateBar(
                g, ThreadStatus2.fromId(values [buffer.getSize() - 1]), endX1 - 1, 1
            );
        }
    }

    /** Fill a gap with the state that has the most unpainted time. */
    private boolean paintDominantState(Graphics2D g, int endX, int gap, double scale, int[] knownLengths) {
        ThreadStatus2 anchor;

        // Find the maximum count
        int count = 0;

        int maxIndex = 0;
        for (int i = 0; i < knownLengths.length; ++i) {
            if (knownLengths[i] > count) {
                count = knownLengths[i];
                maxIndex = i;
            }
        }

        if (count > 0) {
            anchor = ThreadStatus2.values()[maxIndex];
            fillStateBar(g, anchor, endX, gap);
            knownLengths[maxIndex] = (int) (knownLengths[maxIndex] - gap * scale);
            return true;
        }

        return false;
    }

    /**
     * Paint one filled rectangle for one state.
     * @param g the Graphics to paint on
     * @param status the state to paint
     * @param start the anchor coordinate
     * @param length the width of the segment to paint
     */
    private void fillStateBar(Graphics2D g, ThreadStatus2 status, int start, int length) {
        // A null status paints nothing.
        if (status == null)
            return;

        Color oldColor = g.getColor();
        g.setColor(status.getColor());
        g.fillRect(start, BAR_Y, length, BAR_HEIGHT);
        // Restores the caller's color.
        g.setColor(oldColor);
    }

    /**
     * Paint a bordered span over the initial segment. This is to indicate
     * the lack of data between the time when the thread started and the
     * first state sample.
     */
    private void paintStartSegment(
        Graphics2D g, int min, int max, int startTime, int firstSample
    ) {
        // Only the left border is marked, and only if the start lies in the window; the right end
        // is cut at the first sample or the window edge.
        boolean inside = (startTime >= min);
        int segmentMin, segmentMax;

        segmentMin = threadTimeToX(inside ? startTime : min);
        segmentMax = threadTimeToX(Math.min(max, firstSample));

        paintBoundedSpan(g, segmentMin, segmentMax, inside, false);
    }

    /**
     * Paint a bordered span over the lifespan of an ended thread for which
     * no state samples were recorded.
     */
    private void paintLifeSpan(Graphics2D g, int min, int max, int startTime, int endTime) {
        if (endTime == 0) {
            // Thread has not ended
            return;
        }

        boolean leftInside, rightInside;
        int segmentMin, segmentMax;
        // Whether the lifespan borders lie within the window
        leftInside = (startTime >= min);
        rightInside = (endTime <= max);

        segmentMin = threadTimeToX(leftInside ? startTime : min);
        segmentMax = threadTimeToX(rightInside ? endTime : max);

        paintBoundedSpan(g, segmentMin, segmentMax, leftInside, rightInside);
    }

    /**
     * Paint a bordered span over an interval.
     * @param g the graphics object
     * @param startTime the leftmost x coordinate of the span
     * @param endTime the rightmost x coordinate of the span
     * @param startMark if the vertical line on the left should be painted
     * @param endMark if the vertical line on the right should be painted
     */
    private void paintBoundedSpan(
        Graphics2D g,
        int startTime,
        int endTime,
        boolean startMark,
        boolean endMark
    ) {
        int top = BAR_Y;
        int bottom = BAR_Y + BAR_HEIGHT  - 1;

        // Too narrow for a bordered span
        if (endTime - startTime < 2) {
            // Width counts both end pixels: x 10..14 fills 5. Spans under 2 pixels are too narrow
            // for borders and are filled RUNNABLE.
            fillStateBar(g, ThreadStatus2.RUNNABLE, startTime, endTime - startTime + 1);
        } else {
            fillStateBar(g, ThreadStatus2.NO_INFO, startTime, endTime - startTime + 1);

            Color priorColor = g.getColor();
            g.setColor(Color.black);
            if (startMark) {
                g.drawLine(startTime, BAR_Y, startTime, BAR_Y + BAR_HEIGHT - 1);
            }

            if (endMark) {
                g.drawLine(endTime, BAR_Y, endTime, BAR_Y + BAR_HEIGHT - 1);
            }

            g.drawLine(startTime, top, endTime, top);
            g.drawLine(startTime, bottom, endTime, bottom);

            g.setColor(priorColor);
        }
    }

    /** Forgets the shown span (a new session). */
    public void clear() {
        setTotalSpan(0);
        refreshView();
    }

    @Override
    public int getTimeOffset() {
        return getOffsetX();
    }

    @Override
    public ThreadSeries getItem(int row) {
        return (ThreadSeries) super.getItem(row);
    }

    private int threadTimeToX(int time) {
        // Example: at 5 ms per pixel, min time plus 500 maps to x 100.
        return (int) ((time - owner.getMinTime()) / getMillisPerPixel());
    }

    @Override
    protected void onHover(Point point) {
        super.onHover(point);

        // With tooltips disabled, no popup or tooltip text is set for this point.
        if (!owner.getViewConfig().isTooltipEnabled()) {
            return;
        }
        
        tooltipText = null;

        LockingHistoryGraph lockGraph;
        int row = rowAt(point);
        if (row < 0) {
            clearHover();
            return;
        }

        int scroll = getGraph().getVerticalValue();
        // Row top in viewport coordinates: row 3 with scroll 40 gives y 20, so the bar covers
        // 26..33.
        int y = row * getRowHeight() - scroll;

        if (!(point.y >= y + BAR_Y && point.y < y + BAR_Y + BAR_HEIGHT)) {
            // Too high up or too low down
            clearHover();
            return;
        }

        // Absolute time in the sample unit.
        int time = xToTime(point.x) + getOffsetX();
        ThreadSeries series = getItem(row);
        int [] times = series.getBuffer().getTimes();
        ThreadSnapshot thread = series.getThread();
        int end = (int) (thread.getThreadEndTime() / 10000);
        if (end == 0) {
        	end = owner.getMaxTime();
        }

        // No hover before the first sample or after the thread end, or the owner's max time for a
        // live thread.
        if (times == null || times.length == 0 || times[0] >= time || end < time) {
            clearHover();
            return;
        }

        MonitorView monitor = (MonitorView) getFrontend().getMainPanel().getService(MonitorView.class);
        lockGraph = monitor.getHistoryPanel().getLockGraph();
        MonitorGraphView.EventGroup group =
            lockGraph.findEventAt(thread.getThreadId(), ((long) time) * 10000);

        if (group == null) {
            clearHover();
            // The tooltip text depends on whether monitor recording is running.
            boolean goneOverboard = monitor.getRecordAction().isRecording();
            if (!goneOverboard) {
                tooltipText = "<html>No monitor events have been recorded. Please go to<br><b>Monitors->Locking History Graph</b><br>and record monitor data to show stack traces in tool tips.";
            } else {
                tooltipText = "No monitor events have been recorded here";
            }
            return;
        }

        // The popup already shows this time
        if (hoverTime == time) {
            return;
        }

        if (stackPopup == null) {
            // Created on the first hit and reused afterwards.
            stackPopup = new StackTracePopup(lockGraph);
        }

        stackPopup.setStackTrace(group);

        // A visible popup already holding a trace just gets the new group; otherwise it is shown
        // at the cursor's screen position.
        if (!stackPopup.hasStackTrace() || !stackPopup.isPopupVisible()) {
            // Show the popup at the cursor
            Point screenPoint = getGraph().getViewport().getLocationOnScreen();
            stackPopup.showPopup(screenPoint.x + point.x, screenPoint.y + point.y);
        }

        // Set after the update so further moves at the same time return early.
        hoverTime = time;
    }

    @Override
    protected boolean isHoverDisabled() {
        return stackPopup != null && stackPopup.isPopupVisible();
    }

    @Override
    protected void clearHighlight() {
        super.clearHighlight();
        clearHover();
    }

    private void clearHover() {
        tooltipText = null;
        // Resetting lets the next hover at the same time update the popup again. A visible popup
        // holding a stack trace stays open.
        hoverTime = -1;

        boolean haveStackTrace = stackPopup != null && stackPopup.hasStackTrace();
        if (stackPopup != null && stackPopup.isPopupVisible() && !haveStackTrace) {
            stackPopup.hidePopup();
        }
    }
    
    @Override
    public String getTooltipText(Point p) {
    	// Text from setStatusAt overrides the chart's default tooltip; it is reset on each status
    	// update and hover clear.
    	if (tooltipText != null) {
    		return tooltipText;
    	} else {
    		return super.getTooltipText(p);
    	}
    }
}
