/*
 * Supplies the bookmark table with two columns, time and label, over rows of EdgeStyle objects. It
 * also provides the sorting, text matching and cell rendering for those rows. The owning view
 * feeds it rows, and getBookmark turns a row index back into its EdgeStyle. The shared bookmark
 * renderer is restyled inside getValueAt: it gets the search text only for the selected row, and
 * its color and emphasis are read from each EdgeStyle.
 */
package com.zendeno.frontend.view.trace.bookmark;

import com.A.A.B.quicksearch.TextMatcher;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.trace.TimeCellRenderer;
import com.zendeno.frontend.ui.DurationFormat;
import com.ui.widgets.Renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.table.TableCellRenderer;

public class BookmarkTableModel extends SortableTableModel {

    private static final int COLUMN_COUNT = 2;

    private static final int COLUMN_TIME = 0;
    private static final int COLUMN_BOOKMARK = 1;

    private static final int TIME_WIDTH = 80;
    private static final int BOOKMARK_WIDTH = 600;
    private static final int MIN_WIDTH = 70;

    private TimeCellRenderer timeRenderer;
    private BookmarkRenderer bookmarkRenderer;

    public BookmarkTableModel(AbstractTableView<SessionWindow, BookmarkTableModel> view) {
        super(view);
        this.timeRenderer = new TimeCellRenderer(view.getModel(), true, true, DurationFormat.TimePrecision.MILLISECONDS);
        this.bookmarkRenderer = new BookmarkRenderer();
    }

    @Override
    protected ArrayList<?> filterRows(ArrayList<?> rows) {
        return rows;
    }

    @Override
    protected Comparator<Object> createComparator() {
        return new BookmarkComparator();
    }

    @Override
    protected int getDefaultSortColumn() {
        return COLUMN_TIME;
    }

    @Override
    protected int getColumnWidth(int column) {
        switch (column) {
            case COLUMN_TIME:
                return TIME_WIDTH;
            case COLUMN_BOOKMARK:
                return BOOKMARK_WIDTH;
            default:
                throw new IllegalArgumentException("column " + column);
        }
    }

    @Override
    protected int getMinWidth(int column) {
        // Every column, including any unknown index, gets the same minimum width of 70.
        switch (column) {
            default:
                return MIN_WIDTH;
        }
    }

    @Override
    protected int getMaxWidth(int column) {
        // Only the time column is capped. Every other column gets -1.
        switch (column) {
            case COLUMN_TIME:
                return 1000;
        }
        return -1;
    }

    @Override
    protected TableCellRenderer createRenderer(int column) {
        switch (column) {
            case COLUMN_TIME:
                return timeRenderer;
            case COLUMN_BOOKMARK:
                return bookmarkRenderer;
            default:
                throw new IllegalArgumentException("column " + column);
        }
    }

    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows past the end yield null instead of throwing, so a stale index gives an empty cell.
        if (rowIndex >= getRowCount()) {
            return null;
        }

        // set the highlight to the selected row
        // the highlight is used by the bookmarkRenderer
        if (rowIndex == selectedRow) {
            // One renderer instance serves every row, so this text stays in place until the next
            // getValueAt call changes it.
            bookmarkRenderer.setSearchText(getActionName());
        } else {
            bookmarkRenderer.setSearchText(null);
        }

        EdgeStyle bookmark = getBookmark(rowIndex);
        switch (columnIndex) {
            case COLUMN_TIME:
                // The value is the bookmark's index multiplied by 10000 and held as a long, which
                // is what the time renderer receives. For example, index 3 gives 30000.
                return bookmark.getIndex() * 10000L;
            case COLUMN_BOOKMARK:
                return bookmark;
            default:
                throw new IllegalArgumentException("column " + columnIndex);
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COLUMN_TIME:
                return "Time";
            case COLUMN_BOOKMARK:
                return "Bookmark";
            default:
                throw new IllegalArgumentException("column " + column);
        }
    }

    public EdgeStyle getBookmark(int row) {
        return (EdgeStyle)getRow(row);
    }

    @Override
    protected boolean matches(Object item, String filter) {
        // The match is made against the label only, and the final argument is passed as false.
        return TextMatcher.matches(((EdgeStyle)item).getLabel(), filter, false);
    }

    private class BookmarkComparator implements Comparator<Object> {
        public int compare(Object a, Object b) {
            EdgeStyle bookmarkA = (EdgeStyle)a;
            EdgeStyle bookmarkB = (EdgeStyle)b;
            int result = 0;
            int sortColumn = getSortColumn();
            // The time column orders by index. The bookmark column orders by label with
            // String.compareTo, which is case-sensitive. Any other sort column leaves the result
            // at 0.
            switch (sortColumn) {
                case COLUMN_TIME:
                    result = compareInts(bookmarkA.getIndex(), bookmarkB.getIndex());
                    break;
                case COLUMN_BOOKMARK:
                    result = bookmarkA.getLabel().compareTo(bookmarkB.getLabel());
                    break;
            }
            // On a tie in a non-time column, the order falls back to the index, reversed, and
            // returns before the direction flip below. For example, with equal labels and indices
            // 3 and 7, compareInts gives -1, so 1 is returned and index 7 sorts first whether the
            // sort is ascending or descending.
            if (sortColumn != COLUMN_TIME && result == 0) {
                return -1 * compareInts(bookmarkA.getIndex(), bookmarkB.getIndex());
            }
            // The time column, and any non-tied result, is negated when the sort is descending.
            return result * (isSortDescending() ? -1 : 1);
        }

        private int compareInts(int num1, int num2) {
            return num1 < num2 ? -1 : (num1 > num2 ? 1 : 0);
        }
    }

    private static class BookmarkRenderer extends Renderers.ColoredRenderer {
        @Override
        protected Color getColor(Object obj) {
            return ((EdgeStyle)obj).getColor();
        }

        @Override
        protected boolean isEmphasized(Object obj) {
            // Dashed bookmarks are emphasized. The check compares references against
            // EdgeStyle.DASHED_STROKE, not values.
            return ((EdgeStyle)obj).getStroke() == EdgeStyle.DASHED_STROKE;
        }
    }
}
