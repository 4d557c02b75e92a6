package com.zendeno.frontend.threads;

import com.A.A.B.quicksearch.TextMatcher;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.settings.views.ThreadsMonitorSettings;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.ui.DurationFormat;
import com.ui.widgets.Renderers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Rows of the thread monitor: one live or finished thread each, with its name, group, parent,
 * start and end time and CPU time. Finished threads are shown only when the view settings ask
 * for them.
 */
public class ThreadMonitorModel extends SortableTableModel {
    public static final int NAME_COLUMN = 0;
    public static final int GROUP_COLUMN = 1;
    public static final int PARENT_COLUMN = 2;
    public static final int START_COLUMN = 3;
    public static final int END_COLUMN = 4;
    public static final int CPU_COLUMN = 5;

    private static final String[] COLUMN_NAMES = {"Name", "Group", "Parent", "Creation time", "Finish time", "CPU time"};
    /**
     * Pixel widths indexed by the column constants; the array must stay as long as COLUMN_NAMES.
     */
    private static final int[] COLUMN_WIDTHS = {200, 120, 120, 90, 90, 90};

    private final ThreadMonitorView view;
    private final Renderers.StyledRenderer nameRenderer = new Renderers.StyledRenderer(SwingConstants.LEFT, false, true);
    private final Renderers.StyledRenderer textRenderer = new Renderers.StyledRenderer(SwingConstants.LEFT, false, false);
    private final Renderers.StyledRenderer numberRenderer = new Renderers.StyledRenderer(SwingConstants.RIGHT, false, false);
    private JTable table;

    public ThreadMonitorModel(ThreadMonitorView view) {
        super(view);
        this.view = view;
    }

    /** Sets the shown threads (on the event thread). */
    @SuppressWarnings("unchecked")
    public void setThreads(List<ThreadSnapshot> threads) {
        // The rows are copied, so later changes to the passed list do not change the rows.
        setRows(new ArrayList<Object>(threads));
    }

    public ThreadSnapshot getThreadAt(int row) {
        return (ThreadSnapshot) getRow(row);
    }

    /** The visible row of the thread with this id, or -1. */
    public int findRowByThreadId(long threadId) {
        for (int i = 0; i < getRowCount(); i++) {
            // Threads without an id never match.
            Long id = getThreadAt(i).getThreadId();
            if (id != null && id.longValue() == threadId) {
                return i;
            }
        }
        return -1;
    }

    /** Lays the columns of this model out on the table (once per show). */
    public void bindTable(JTable table) {
        // Skips the work when the same table is bound again, so the column setup is not repeated.
        if (this.table != table) {
            attachTable(table);
        }
    }

    /** Applies column widths and renderers to the table and refilters with the current settings. */
    public void attachTable(JTable table) {
        this.table = table;
        // Columns are set up only when the table already shows this model; a refilter happens
        // either way.
        if (table.getModel() == this) {
            configureColumns(table);
        }
        refresh();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    public Object getValueAt(int rowIndex, int column) {
        // Rows past the end give null rather than an exception.
        if (rowIndex >= getRowCount()) {
            return null;
        }
        // All rows share one name renderer, so the search text is reset on every call; only the
        // selected row gets it.
        nameRenderer.setSearchText(rowIndex == selectedRow ? getActionName() : null);
        ThreadSnapshot thread = getThreadAt(rowIndex);
        switch (column) {
            case NAME_COLUMN:
                return thread.getThreadName();
            case GROUP_COLUMN:
                return thread.getGroupName();
            case PARENT_COLUMN:
                return thread.getParentName();
            case START_COLUMN:
                return formatTime(thread.getThreadStartTime());
            case END_COLUMN:
                // Live threads have an empty finish time.
                return isAlive(thread) ? "" : formatTime(thread.getThreadEndTime());
            case CPU_COLUMN:
                return formatTime(thread.getThreadCPUTime());
            default:
                throw new IllegalArgumentException("column " + column);
        }
    }

    private static String formatTime(long time) {
        // Thread times come in microseconds.
        return DurationFormat.formatDuration(time, true,
                DurationFormat.TimePrecision.MILLISECONDS);
    }

    private static boolean isAlive(ThreadSnapshot thread) {
        // An end time of 0 or less means the thread is still running.
        return thread.getThreadEndTime() <= 0;
    }

    @Override
    protected boolean matches(Object row, String text) {
        return TextMatcher.matches(((ThreadSnapshot) row).getThreadName(), text, false);
    }

    @Override
    protected ArrayList<?> filterRows(ArrayList<?> rows) {
        ThreadsMonitorSettings settings = view.getColumnModel();
        ArrayList<Object> result = new ArrayList<Object>(rows.size());
        for (Object row : rows) {
            ThreadSnapshot thread = (ThreadSnapshot) row;
            // Without settings, every thread is shown, including finished ones.
            if (settings == null || settings.isShowDead() || isAlive(thread)) {
                result.add(row);
            }
        }
        return result;
    }

    @Override
    protected Comparator<Object> createComparator() {
        return new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                ThreadSnapshot t1 = (ThreadSnapshot) o1;
                ThreadSnapshot t2 = (ThreadSnapshot) o2;
                int result;
                switch (getSortColumn()) {
                    case GROUP_COLUMN:
                        result = compareText(t1.getGroupName(), t2.getGroupName());
                        break;
                    case PARENT_COLUMN:
                        result = compareText(t1.getParentName(), t2.getParentName());
                        break;
                    case START_COLUMN:
                        result = Long.compare(t1.getThreadStartTime(), t2.getThreadStartTime());
                        break;
                    case END_COLUMN:
                        result = Long.compare(t1.getThreadEndTime(), t2.getThreadEndTime());
                        break;
                    case CPU_COLUMN:
                        result = Long.compare(t1.getThreadCPUTime(), t2.getThreadCPUTime());
                        break;
                    default:
                        // The name column and any unknown column sort by name.
                        result = compareText(t1.getThreadName(), t2.getThreadName());
                }
                // Descending order only flips the sign of the ascending result.
                return isSortDescending() ? -result : result;
            }
        };
    }

    private static int compareText(String a, String b) {
        // String.valueOf turns a null name into "null", so a missing name sorts as that text
        // instead of throwing.
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    @Override
    protected int getDefaultSortColumn() {
        return START_COLUMN;
    }

    @Override
    protected int getColumnWidth(int col) {
        return COLUMN_WIDTHS[col];
    }

    @Override
    protected int getMinWidth(int col) {
        return 40;
    }

    @Override
    protected int getMaxWidth(int col) {
        return -1;
    }

    @Override
    protected TableCellRenderer createRenderer(int col) {
        switch (col) {
            case NAME_COLUMN:
                return nameRenderer;
            case START_COLUMN:
            case END_COLUMN:
            case CPU_COLUMN:
                return numberRenderer;
            default:
                return textRenderer;
        }
    }
}
