package com.zendeno.frontend.trace;

import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.BookmarkManager;
import com.zendeno.frontend.chart.ChartPanel2;
import com.zendeno.frontend.chart.GraphComponent;
import com.zendeno.frontend.view.trace.bookmark.BookmarkEditDialog;
import com.ui.widgets.ColorIcon;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * Connects a chart view to the bookmarks stored in the snapshot; stored bookmark indices are
 * absolute session times, chart positions are relative to the scroll offset.
 */
public class BookmarkSupport implements BookmarkManager {
    private ChartPanel2<SessionWindow, ?> view;
    private BookmarkEditDialog bookmarkDialog;

    public BookmarkSupport(ChartPanel2<SessionWindow, ?> view) {
        this.view = view;
    }

    /**
     * Writes a list of all bookmarks to the given writer in HTML format.
     *
     * @param writer the writer to use
     * @param file   the file containing the HTML
     */
    public void writeBookmarksHtml(PrintWriter writer, File file) {
        List<EdgeStyle> entries = sectionPanel().getSortedEntries();
        GraphComponent chart = view.getChartWidget();
        // Bookmarks are written only when the chart shows markers or labels, so the HTML matches
        // what is visible.
        if (entries.size() > 0 && (chart.isShowingMarkers() || chart.isShowingLabels())) {
            writer.print("<p><b>Bookmarks:</b><br /><br />");
            for (EdgeStyle entry : entries) {
                Color color = entry.getColor();
                ColorIcon icon = new ColorIcon(color, null);
                // A dashed stroke is drawn as a striped icon to mirror its appearance in the
                // chart.
                if (entry.getStroke().getDashArray() != null) {
                    icon.setStriped(true);
                }
                icon.writeHtml(writer, file);

                writer.print("at ");
                // Subtracting the offset gives the time as displayed in the current scrolled
                // chart.
                writer.print(chart.formatTick(entry.getIndex() - chart.getTimeOffset()));
                writer.print(": ");
                writer.print(entry.getLabel());
                writer.println("<br />");
            }
            writer.print("</p>");
        }
    }

    /**
     * Returns the label of the bookmark at the given x position.
     *
     * @param xPos x position of the bookmark
     * @return bookmark label, or <code>null</code> if the position is not over a bookmark
     */
    public String bookmarkTextAt(int xPos) {
        GraphComponent chart = view.getChartWidget();
        double scale = chart.getScale();
        // The 35 pixels are subtracted before scaling, e.g. xPos 135 at scale 2 with offset 1000
        // gives index 1200.
        int index = (int) ((xPos - 35) * scale) + chart.getTimeOffset();

        // consider bookmarks a few pixels to the right or the left
        int distance = (int) (3 * scale);
        List<EdgeStyle> candidates = sectionPanel().entriesInRange(index - distance, index + distance);
        return (candidates.size() > 0) ? nearestBookmark(candidates, index).getLabel() : null;
    }

    private EdgeStyle nearestBookmark(List<EdgeStyle> marks, int index) {
        // On equal distances the first bookmark in the list wins.
        int best = Integer.MAX_VALUE;
        EdgeStyle result = null;
        for (EdgeStyle entry : marks) {
            int diff = Math.abs(entry.getIndex() - index);
            if (diff < best) {
                best = diff;
                result = entry;
            }
        }
        return result;
    }

    public EdgeStyle findBookmark(int xPos, int seconds) {
        GraphComponent graph = view.getChartWidget();
        int center = graph.xToTime(xPos);
        // Unlike bookmarkTextAt, the center is not shifted by the offset here because
        // bookmarksInRange adds it.
        int distance = (int) (seconds * graph.getScale());
        List<EdgeStyle> result = bookmarksInRange(center - distance, center + distance);
        return result.size() > 0 ? nearestBookmark(result, center) : null;
    }

    /**
     * Returns the list of bookmarks that lie within the given interval. Keep in mind that bookmark indices are
     * always relative to the beginning of the session, while the indices passed in this method are relative to
     * the current scrolling offset!
     *
     * @param localIndex1 index relatively to the scrolling offset
     * @param localIndex2 index relatively to the scrolling offset
     * @return list of bookmarks in the given interval
     */
    public List bookmarksInRange(int localIndex1, int localIndex2) {
        int offset = view.getChartWidget().getTimeOffset();
        return sectionPanel().entriesInRange(localIndex1 + offset, localIndex2 + offset);
    }

    public void addBookmarkAt(int x) {
        GraphComponent chart = view.getChartWidget();
        int index = chart.xToTime(x) + chart.getTimeOffset();
        addBookmark(new EdgeStyle(BookmarkType.INTERACTIVE, index));
    }

    private SectionPanel sectionPanel() {
        return view.getFrontend().getSectionPanel();
    }

    private SessionWindow sessionWindow() {
        return view.getFrontend();
    }

    public void addBookmark(EdgeStyle bookmark) {
        sectionPanel().addEntry(bookmark, view);
    }

    public void removeBookmark(EdgeStyle bookmark) {
        sessionWindow().getSectionPanel().removeEntry(bookmark, view);
    }

    public boolean isValidIndex(int viewIndex) {
        // Index 0 is rejected, and the absolute index must lie before the snapshot timestamp.
        return viewIndex > 0 && viewIndex + view.getChartWidget().getTimeOffset() < sectionPanel().getTimestamp();
    }

    public void editBookmark(EdgeStyle bookmark) {
        // The dialog is created once and reused for later edits.
        if (bookmarkDialog == null) {
            bookmarkDialog = BookmarkEditDialog.create(view.getParentWindow());
        }
        bookmarkDialog.setBookmark(bookmark);
        bookmarkDialog.setVisible(true);
        // A cancelled dialog deletes the bookmark, so a freshly added bookmark does not survive a
        // cancelled edit.
        if (!bookmarkDialog.isConfirmed()) {
            view.getFrontend().deleteBookmark(bookmark, view);
        }
    }
}
