/*
 * Draws the monitor event time line. Each event scope's timestamps are drawn as vertical lines,
 * with one line per pixel. When the history selection is a single time, a green framed marker with
 * arrows shows that current event, and a dashed highlight with arrows shows the event column under
 * the mouse. Timestamps become columns by dividing by TIME_SCALE and subtracting the main panel's
 * duration units, and columns become pixels by dividing by the chart scale. Hovering counts events
 * near the pointer and selects their column. A click turns that column into a single-time
 * selection in the LockingHistoryGraph, and a dragged interval sets a range selection.
 */
package com.zendeno.frontend.lockgraph;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.ChartPanel;
import com.zendeno.frontend.chart.GraphCanvas;
import com.zendeno.frontend.chart.IntRange;
import com.nortatec.view.ScrollPane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.SortedSet;

import javax.swing.Box;
import javax.swing.JScrollBar;

public class TimeLineRenderer extends ChartPanel<SessionWindow> {
    /**
     * Divisor from timestamp to column, e.g. time 250000 at offset 5 gives column 250000 / 10000 -
     * 5 = 20.
     */
    private static final long TIME_SCALE = 10000;
    private static final int MARGIN = 10;
    private static final Color CURRENT_COLOR = new Color(0, 200, 0);
    private static final Color HIGHLIGHT_COLOR = new Color(0, 200, 0);
    /**
     * Half-width in pixels of the arrows and of the repaint strip around a column, so a plain
     * strip is 2 * 3 + 1 = 7 pixels wide.
     */
    private static final int HALF_WIDTH = 3;
    private static final BasicStroke DASHED_STROKE = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, new float[]{2f, 4f}, 0f);
    private MonitorTimeLineGraph graph3;

    /**
     * Column of the current event, recorded each time its marker is painted; -1 until the first
     * paint.
     */
    private int currentEventX = -1;
    /**
     * Column under the mouse that holds events, or -1 when none is selected.
     */
    private int selectedX = -1;


    public TimeLineRenderer(MonitorTimeLineGraph graph3) {
        super(graph3);
        this.graph3 = graph3;

        graph3.getFrontend().addSessionListener(this);
        init();
    }

    @Override
    public void resetZoom() {
        super.resetZoom();
        getGraph().getCanvas().repaintView();
    }

    /**
     * Repaints the strip at the last painted current-event column and, if the selection is a
     * single time, at that time's column, so both the old and the new marker positions are
     * redrawn.
     */
    public void refreshCurrentEvent() {
        if (currentEventX >= 0)
            highlightColumn(timeToX(currentEventX));
        LockingHistoryGraph historyGraph = getHistory();
        long selectionStart = historyGraph.getSelectionStart();
        if (selectionStart == historyGraph.getSelectionEnd()) {
            int index = timeToColumn(selectionStart, getTimeOffset());
            highlightColumn(timeToX(index));
        }
    }

    private void highlightColumn(int x) {
        repaintColumn(x, 0);
    }

    /**
     * The strip widens by the absolute value of adjust, and a negative adjust also shifts its
     * start left. E.g. x 100 with adjust -6 gives left 100 - 3 - 6 = 91 and width 7 + 6 = 13.
     */
    private void repaintColumn(int x, int adjust) {
        int dx = 0;
        if (adjust < 0) {
            dx = adjust;
        }
        adjust = Math.abs(adjust);
        getGraph().getCanvas().repaintRect(new Rectangle(x - HALF_WIDTH + dx, 0, HALF_WIDTH * 2 + 1 + adjust, getViewHeight()));
    }

    @Override
    public boolean tracksHeight() {
        return true;
    }

    @Override
    protected GraphCanvas createModel() {
        return null;
    }

    @Override
    protected int getLeftPadding() {
        return 0;
    }

    @Override
    protected int getRightPadding() {
        return 0;
    }

    @Override
    public void writeData(PrintWriter out, File out2) {
    }

    @Override
    protected Box createCenterBox() {
        Box box = Box.createHorizontalBox();
        for (LockingHistoryGraph.EventScope eventType : LockingHistoryGraph.EventScope.values())
            addLegendEntry(eventType.getLabel(), eventType.getColor(), box);
        addLegendEntry("Currently displayed event", CURRENT_COLOR, box);
        box.add(Box.createHorizontalGlue());
        StyledLabel clickAndDragLabel = new StyledLabel();
        StyledLabelBuilder.setStyledText(clickAndDragLabel, "{Click and drag to cumulate events:f:(128,128,128)}");
        box.add(clickAndDragLabel);
        box.add(Box.createHorizontalStrut(15));
        return box;
    }

    @Override
    protected int getInitialSpan() {
        return 0;
    }

    @Override
    protected int getMaxLabelDigits() {
        // Allows three more label digits than the base exponent.
        return getBaseExponent() + 3;
    }

    @Override
    protected boolean isZoomable() {
        return getFrontend().getSession() != null;
    }

    @Override
    protected void onHover(Point p) {
        String hoverLabel = null;
        String coords = formatHoverLabel(p);
        if (coords != null) {
            hoverLabel = "time: " + coords;
        }
        // The offset is read once and reused as the level for all three probes.
        int level = getTimeOffset();
        int x = p.x;
        int count;
        // Tries the pixel under the pointer, then one to the left, then one to the right, so a
        // one-pixel event line is easy to hit. The first probe that finds events also selects its
        // column inside countEventsAt.
        synchronized (getHistory().getLock()) {
            count = countEventsAt(x, level);
            if (count == 0) {
                count = countEventsAt(x - 1, level);
            }
            if (count == 0) {
                count = countEventsAt(x + 1, level);
            }
        }
        // Moving off all events drops the previous selection so its highlight is repainted away.
        if (count == 0 && selectedX >= 0)
            selectColumn(-1);
        if (count > 0 && hoverLabel != null)
            hoverLabel += ", " + count + " event" + (count > 1 ? "s" : "");
        // hoverLabel stays null when formatHoverLabel returns null, even if events were found.
        getFrontend().getSessionState().setText(hoverLabel);
    }

    private void selectColumn(int x) {
        // selectedX is replaced before any repaint here, so the strips are redrawn with the new
        // selection.
        int previousX = selectedX;
        int currentX = timeToX(x);
        selectedX = x;

        LockingHistoryGraph historyGraph = getHistory();
        long start = historyGraph.getSelectionStart();
        long end = historyGraph.getSelectionEnd();

        // Repaints the old highlight; a single-time current event within 6 pixels overlaps that
        // strip, so its marker is refreshed too.
        if (previousX >= 0) {
            int oldX = timeToX(previousX);
            highlightColumn(oldX);
            int currentEventOffset = timeToX(timeToColumn(start, getTimeOffset())) - oldX;
            if (start == end && Math.abs(currentEventOffset) < 6)
                refreshCurrentEvent();
        }

        // When a single-time current event lies within 6 pixels of the new column, the strip is
        // widened by 6 pixels toward it. E.g. an offset of -4 gives adjust -6, which extends the
        // strip left.
        if (x >= 0) {
            int newCurrentEventOffset = timeToX(timeToColumn(start, getTimeOffset())) - currentX;
            int magicOffset = 0;
            if (start == end && Math.abs(newCurrentEventOffset) < 6)
                magicOffset = (newCurrentEventOffset < 0 ? -1 : 1) * HALF_WIDTH * 2;
            repaintColumn(currentX, magicOffset);
        }
    }

    @Override
    protected void clearHighlight() {
        super.clearHighlight();
        selectColumn(-1);
    }

    private int countEventsAt(int hoverX, int level) {
        // The window runs from hoverX to hoverX + 1 through xToTime and toTime; tailSet and
        // headSet make it include from and exclude to.
        long from = toTime(xToTime(hoverX), level);
        long to = toTime(xToTime(hoverX + 1), level);
        SortedSet<Long> events = getHistory().getTimes(LockingHistoryGraph.EventScope.ALL).tailSet(from).headSet(to);
        int count = events.size();
        // Counting has a side effect: finding events selects the column of the earliest one.
        if (count > 0 )
            selectColumn(timeToColumn(events.first(), getTimeOffset()));
        return count;
    }

    private LockingHistoryGraph getHistory() {
        return graph3.getContext().getHistory();
    }

    @Override
    public int getTimeOffset() {
        return getFrontend().getMainPanel().getDurationUnits();
    }

    @Override
    protected boolean isAutoFetch() {
        return false;
    }

    @Override
    protected void paintContent(Graphics2D g2, int firstVisibleColumn, int lastVisibleColumn) {
        int height = getViewHeight();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        paintSelectionLayer(g2, firstVisibleColumn, lastVisibleColumn, height);
        // The event sets are iterated while holding the history lock, the same lock that hover,
        // click and interval clearing take.
        synchronized (getHistory().getLock()) {
            paintEvents(g2, firstVisibleColumn, lastVisibleColumn);
        }
        // Boundary lines are drawn only while a dragged interval exists.
        if (!getIntervals().isEmpty())
            paintBoundaryLines(g2, firstVisibleColumn, lastVisibleColumn, height);
        super.paintContent(g2, firstVisibleColumn, lastVisibleColumn);
    }

    private void paintEvents(Graphics2D g2, int firstVisibleColumn, int lastVisibleColumn) {
        Color oldColor = g2.getColor();
        // Scopes are painted in enum order, so later scopes draw over earlier ones; the current
        // event and the hover selection go on top.
        for (LockingHistoryGraph.EventScope eventType : LockingHistoryGraph.EventScope.values()) {
            paintEventType(g2, firstVisibleColumn, lastVisibleColumn, eventType);
        }
        paintCurrentEvent(g2, firstVisibleColumn, lastVisibleColumn);
        paintSelection(g2, firstVisibleColumn, lastVisibleColumn);
        g2.setColor(oldColor);
    }

    private void paintEventType(Graphics2D g2, int firstVisibleColumn, int lastVisibleColumn, LockingHistoryGraph.EventScope eventType) {
        SortedSet<Long> events = getHistory().getTimes(eventType);
        if (events.isEmpty()) return;
        int level = getTimeOffset();
        long firstTime = toTime(firstVisibleColumn, level);
        // Uses lastVisibleColumn + 1 so the last visible column's whole time slice is included.
        long lastTime = toTime(lastVisibleColumn + 1, level);
        // Each narrowed view is checked for empty before first() or last(), which throw on an
        // empty set.
        if (events.first() < firstTime)
            events = events.tailSet(firstTime);
        if (events.isEmpty()) return;
        if (events.last() > lastTime)
            events = events.headSet(lastTime);
        if (events.isEmpty()) return;

        g2.setColor(eventType.getColor());
        double scale = getScale();
        int lastX = -1;
        for (Long event : events) {
            int x = timeToPixel(event, level, scale);
            // The set is sorted, so events that land on the same pixel are adjacent and are drawn
            // only once.
            if (x != lastX) {
                g2.drawLine(x, MARGIN, x, getViewHeight() - MARGIN);
                lastX = x;
            }
        }
    }

    private int timeToPixel(Long time, int level, double scale) {
        // The time is divided by TIME_SCALE in whole numbers before the level is subtracted and
        // the result is scaled, e.g. time 255000, level 5 and scale 2 give (25 - 5) / 2 = 10.
        return (int) ((time / TIME_SCALE - level) / scale);
    }

    private long toTime(int x, int level) {
        // Turns a column back into the start time of its slice, e.g. column 20 at level 5 gives
        // 250000.
        return (x + level) * TIME_SCALE;
    }

    private int timeToColumn(long selectionStart, int level) {
        return (int) (selectionStart / TIME_SCALE - level);
    }

    private void paintCurrentEvent(Graphics2D g2, int firstVisibleColumn, int lastVisibleColumn) {
        LockingHistoryGraph historyGraph = getHistory();
        long selectionStart = historyGraph.getSelectionStart();
        long selectionEnd = historyGraph.getSelectionEnd();
        // A range selection has no single current event, so no marker is drawn.
        if (selectionStart != selectionEnd)
            return;

        int level = getTimeOffset();
        long firstTime = toTime(firstVisibleColumn, level);
        long lastTime = toTime(lastVisibleColumn + 1, level);
        if (selectionStart >= firstTime && selectionStart < lastTime) {
            double scale = getScale();
            int x = timeToPixel(selectionStart, level, scale);
            g2.setColor(CURRENT_COLOR);
            // A frame 3 pixels wide along the event line, plus arrows at both ends pointing toward
            // it.
            g2.drawRect(x - 1, MARGIN - 1, 2, getViewHeight() - MARGIN * 2 + 2);
            paintArrow(g2, x, MARGIN, -1);
            paintArrow(g2, x, getViewHeight() - MARGIN, 1);
            // Recorded so that refreshCurrentEvent can repaint this column later.
            currentEventX = timeToColumn(selectionStart, level);
        }
    }

    private void paintArrow(Graphics2D g2, int x, int y, int d) {
        // A filled triangle with its tip at (x, y) and its base 2 * HALF_WIDTH away; d of -1 puts
        // the base above the tip and 1 puts it below.
        Polygon poly = new Polygon(new int[]{x - HALF_WIDTH, x, x + HALF_WIDTH}, new int[]{y + d * HALF_WIDTH * 2, y, y + d * HALF_WIDTH * 2}, 3);
        g2.draw(poly);
        g2.fill(poly);
    }

    private void paintSelection(Graphics2D g2, int firstVisibleColumn, int lastVisibleColumn) {
        // selectedX is compared with the visible column range as it is.
        if (selectedX < firstVisibleColumn || selectedX > lastVisibleColumn)
            return;

        int level = getTimeOffset();
        long from = toTime(selectedX, level);
        long to = toTime((int)Math.round(selectedX + getScale()), level);

        g2.setColor(HIGHLIGHT_COLOR);
        int x = (int)(selectedX / getScale());
        paintArrow(g2, x, MARGIN, -1);
        paintArrow(g2, x, getViewHeight() - MARGIN, 1);
        LockingHistoryGraph.EventScope[] types = LockingHistoryGraph.EventScope.values();
        // Scopes are checked from last to first, and the dashed line is drawn once, as soon as any
        // scope has an event in the window.
        for (int i = types.length - 1; i >= 0; i--) {
            LockingHistoryGraph.EventScope type = types[i];
            SortedSet<Long> events = getHistory().getTimes(type);
            int size = events.tailSet(from).headSet(to).size();
            if (size > 0) {
                g2.setColor(HIGHLIGHT_COLOR);
                g2.setStroke(DASHED_STROKE);
                g2.drawLine(x, MARGIN, x, getViewHeight() - MARGIN);
                break;
            }
        }
    }

    public void scrollToTime(long time) {
        ScrollPane graph = getGraph();
        JScrollBar hBar = graph.getHorizontalBar();
        // Converts the time to a pixel with a fixed 35-pixel shift, centres it in the canvas and
        // clamps it to [0, maximum - visible]. E.g. pixel 500 in a 400-wide canvas gives the value
        // 300.
        int x = (int) (timeToColumn(time, getTimeOffset()) / getScale() + 35.0);
        int maxX = hBar.getMaximum() - hBar.getVisibleAmount();
        hBar.setValue(Math.max(0, Math.min(x - graph.getCanvas().getWidth() / 2, maxX)));
    }

    @Override
    protected void onChartClicked(MouseEvent e) {
        super.onChartClicked(e);
        // A click acts only while hovering has selected a column. It drops any dragged interval
        // and then makes the earliest event in that column a single-time selection.
        if (selectedX >= 0) {
            synchronized (getHistory().getLock()) {
                SortedSet<Long> allEvents = getHistory().getTimes(LockingHistoryGraph.EventScope.ALL);
                int level = getTimeOffset();
                long from = toTime(selectedX, level);
                long to = toTime((int)Math.round(selectedX + getScale()), level);
                SortedSet<Long> events = allEvents.tailSet(from).headSet(to);
                if (events.size() > 0) {
                    long time = events.first();
                    resetSelection();
                    getHistory().setSelection(time, time);
                }
            }
        }
    }

    @Override
    public void addInterval(int min, int max) {
        super.addInterval(min, max);
        // Only the first interval is read, and its column bounds, turned into times, become the
        // history's selection range.
        IntRange range = getIntervals().get(0);
        getHistory().setSelection(toTime(range.getMin(), getTimeOffset()), toTime(range.getMax(), getTimeOffset()));
    }

    @Override
    public void clearIntervals() {
        // Clearing an interval collapses the selection to one time, chosen in this order: the
        // first event of interest in the range, then the first event of any scope in it, then the
        // latest event before it, then the first event overall, and otherwise 0. headSet(to + 1)
        // makes the range end inclusive.
        synchronized (getHistory().getLock()) {
            List<IntRange> intervals = getIntervals();
            if (intervals.isEmpty()) return;

            IntRange range = intervals.get(0);
            long from = toTime(range.getMin(), getTimeOffset());
            long to = toTime(range.getMax(), getTimeOffset());
            super.clearIntervals();
            LockingHistoryGraph historyGraph = getHistory();
            SortedSet<Long> events = historyGraph.getTimes(LockingHistoryGraph.EventScope.INTEREST).tailSet(from).headSet(to + 1);
            long time = 0;
            if (events.isEmpty()) {
                events = historyGraph.getTimes(LockingHistoryGraph.EventScope.ALL).tailSet(from).headSet(to + 1);
            }
            if (!events.isEmpty())
                time = events.first();
            else {
                // no event in range
                SortedSet<Long> events2 = historyGraph.getTimes(LockingHistoryGraph.EventScope.ALL).headSet(from);
                if (!events2.isEmpty())
                    time = events2.last();
                else {
                    events2 = historyGraph.getTimes(LockingHistoryGraph.EventScope.ALL);
                    if (!events2.isEmpty())
                        time = events2.first();
                }
            }
            historyGraph.setSelection(time, time);
            // The context's renderer is disabled after the new time is set.
            getContext().getRenderer().setEnabled(false);
        }
    }

    public void resetSelection() {
        // Drops the interval without picking an event as clearIntervals does, and refreshes the
        // graph only when there was an interval.
        if (!getIntervals().isEmpty()) {
            super.clearIntervals();
            getGraph().refreshAll();
        }
    }
}
