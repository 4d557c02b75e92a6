/*
 * Table model for per-class heap statistics, with an extra Difference column that compares each
 * row's current count or size with a matching entry in a lookup map. setData stores the object
 * set, resets the lookup and precomputes a total. The lookup is rebuilt lazily from that set,
 * grouped by package for root models, and it serves the Difference cells, the totals row and the
 * Difference sort. The Difference column is added to or removed from the attached JTable depending
 * on whether the view is inactive. Child rows find their lookup entry by walking their row path
 * through package entries.
 */
package com.zendeno.frontend.aggregation;

import com.ui.widgets.Renderers;
import com.A.A.B.tree2.TableSupport;
import com.jidesoft.grid.ExpandableRow;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.PackageStats;
import com.zendeno.frontend.settings.views.ClassMonitorSettings;
import com.zendeno.frontend.choices.OrderMode;
import com.zendeno.frontend.settings.hotspots.SortOrder;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.sortedtable.RowValueProvider;
import com.zendeno.frontend.sortedtable.ValueRow;
import com.zendeno.frontend.table.BarColumnTableModel;
import com.zendeno.frontend.views.common.table.BaseTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ObjectSummaryModel extends BaseTableModel implements RowValueProvider {

    private static final int RENDERER_FLAGS = 4;

    /**
     * Model index of the Difference column, the last of the four columns reported by
     * getColumnCount.
     */
    public static final int DIFFERENCE_COLUMN = 3;
    private static final int DIFFERENCE_COLUMN_WIDTH = 200;

    /**
     * Kept from createColumn so the same column object can be removed from and re-added to the
     * table's column model.
     */
    private TableColumn differenceColumn;

    /**
     * Whether differenceColumn is currently in the table's column model; updateDifferenceColumn
     * adds or removes it only when this flag disagrees with the view state.
     */
    private boolean columnShown = true;

    /**
     * Maps each entry to itself, so a lookup with an equal row object returns the stored entry
     * that holds the comparison values; an empty map means it is not yet filled.
     */
    private Map<ClassHeapStats, ClassHeapStats> lookup;
    /**
     * Cached total for the totals row; -1 means it must be recomputed from the visible rows.
     */
    private long cachedTotal = -1;
    protected Set<ClassHeapStats> currentObjects;
    private boolean packageMode;
    private AbstractAggregationView<?> view;
    private Renderers.StyledRenderer styledRenderer;
    private JTable table;

    public ObjectSummaryModel(AbstractAggregationView<?> view, boolean isRoot) {
        super(view, true);
        this.view = view;
        // Root models work on package-grouped entries and do not refresh automatically.
        this.packageMode = isRoot;
        styledRenderer = new Renderers.StyledRenderer(RENDERER_FLAGS, false, true);
        lookup = new HashMap<ClassHeapStats, ClassHeapStats>();
    }

    @Override
    public synchronized void clearRows() {
        cachedTotal = 0;
        super.clearRows();
    }

    public TableColumn getDifferenceColumn() {
        return differenceColumn;
    }

    public ClassHeapStats getObjectAt(int row) {
        return (ClassHeapStats) getRow(row);
    }

    @Override
    protected boolean isAutoRefresh() {
        return !packageMode;
    }

    @Override
    public boolean isPackageMode() {
        return packageMode;
    }

    protected ClassHeapStats findObject(ValueRow root) {
        // path[0] is resolved in the lookup, and each later element is matched among the classes
        // of the entry found before it; the result is null if any step has no match.
        ExpandableRow[] path = TableSupport.of(root).getRows();
        ClassHeapStats stats = (ClassHeapStats) getLookup().get(((ObjectSummaryRow) path[0]).getObject());

        if (stats == null) {
            return null;
        } 
        else if (path.length == 1) {
            return stats;
        }
        return findChild(stats, path, 1);
    }

    private ClassHeapStats findChild(ClassHeapStats stats, ExpandableRow[] path, int index) {
        // Only package entries have children, so a class entry reached before the path ends yields
        // null.
        if (!(stats instanceof PackageStats)) {
            return null;
        } 

        PackageStats ps = (PackageStats) stats;

        ClassHeapStats s = ((ObjectSummaryRow) path[index]).getObject();
        for (ClassHeapStats child : ps.getClasses()) {
            if (child.equals(s)) {
                // Example: for a path of length 3, the match for path[1] at index 1 recurses, and
                // the match for path[2] is returned.
                if (index == path.length - 1) {
                    return child;
                } 
                else {
                    // The recursion passes the matching child, so deeper levels are searched in
                    // that child's classes.
                    return findChild(child, path, index + 1);
                }
            }
        }
        return null;
    }

    public int getLabelIndex() {
        return 0;
    }

    /**
     * Values for the totals row. Its Difference cell compares getTotalValue with getTotal, which
     * sums the lookup entries of the visible rows; unknown columns give 0.
     */
    public Object getRowValue(int column) {
        switch (column) {
            case 0:
                return "Total:";
            case 1:
                return configureBar(getTotalValue(), 0l, getRenderer(),
                                    getValueFormat(), false);
            case 2:
                return configureBar(getTotalSecondary(), 0l, getSecondaryRenderer(),
                        getSecondaryFormat(), false);
            case DIFFERENCE_COLUMN: {
                return formatDelta(getTotalValue(), getTotal());
            }
            default:
                return 0;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The Difference cell is formatted here, from the row and its lookup entry, rather than by
        // the base model.
        if (col == DIFFERENCE_COLUMN) {
            return formatDifference(getObjectAt(row));
        } else
            return super.getValueAt(row, col);
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int column) {
        if (column == DIFFERENCE_COLUMN) {
            return "Difference";
        }
        return super.getColumnName(column);
    }

    @Override
    public TableCellRenderer createRenderer(int column) {
        if (column == DIFFERENCE_COLUMN) {
            return styledRenderer;
        }

        return super.createRenderer(column);
    }

    public synchronized void setData(boolean clear, Set<ClassHeapStats> objects) {
        setData(clear, objects, null);
    }

    /**
     * Clearing the lookup makes the next getLookup or getTotal rebuild it from the new set. The
     * total cached here sums getMeasure over all given objects, not only the visible ones, until
     * filterRows resets it; a null set gives 0.
     */
    public synchronized void setData(boolean clear, Set<ClassHeapStats> objects, Set<ClassHeapStats> gcObjects) {
        lookup.clear();
        this.currentObjects = objects;
        if (objects != null) {
            long sum = 0;
            for (Iterator i = this.currentObjects.iterator();
                 i.hasNext();) {
                ClassHeapStats stats = (ClassHeapStats) i.next();
                sum += getMeasure(stats);
            }
            cachedTotal = sum;
        } else {
            cachedTotal = 0;
        }
    }

    @Override
    public void configureColumns(JTable table) {
        super.configureColumns(table);

        // Setting the flag first makes updateDifferenceColumn treat the Difference column as
        // present in the new column model, so it is removed right away if the view is not
        // inactive.
        columnShown = true;

        updateDifferenceColumn(table);
    }

    /** The table that shows this model; its Difference column follows the view's mark. */
    public void setView(JTable table) {
        this.table = table;
        // Without a table the column cannot be updated; the table is still kept for later calls
        // such as applyFilterState.
        if (table != null) {
            updateDifferenceColumn(table);
        }
    }

    /**
     * Marking (active false) keeps the given classes as the values the Difference column compares
     * with; the column is shown while the view is marked.
     */
    public void applyFilterState(boolean active, Set<ClassHeapStats> classes, Set<HeapObjectRef> objects) {
        if (!active) {
            setData(false, classes);
        }
        setView(table);
    }

    public void updateDifferenceColumn(JTable table) {
        TableColumnModel tcm = table.getColumnModel();
        // An inactive view shows the column; otherwise the column is removed.
        if (view.isInactive()) {
            if (!columnShown) {
                tcm.addColumn(differenceColumn);
                // The re-added column is appended last, then moved just after the column named by
                // getColumnName(1). Example: with Name, A and B shown, Difference lands at index 3
                // and moves to index 2, giving Name, A, Difference, B.
                int columnIndex = tcm.getColumnIndex(getColumnName(1)) + 1;
                tcm.moveColumn(tcm.getColumnCount() - 1, columnIndex);
                columnShown = true;
            }
        } 
        else {
            if (columnShown) {
                tcm.removeColumn(differenceColumn);
                columnShown = false;
            }
        }
    }

    @Override
    protected TableColumn createColumn(int column) {
        TableColumn tc = super.createColumn(column);
        if (column == DIFFERENCE_COLUMN) {
            differenceColumn = tc;
        }
        return tc;
    }


    @Override
    protected Comparator<Object> createComparator() {
        return new DifferenceComparator();
    }

    @Override
    protected int getColumnWidth(int column) {
        if (column == DIFFERENCE_COLUMN) {
            return DIFFERENCE_COLUMN_WIDTH;
        }
        return super.getColumnWidth(column);
    }

    private String formatDifference(ClassHeapStats row) {
        // Looks up the row's entry; a missing entry is formatted against a base of 0.
        return formatDifference((ClassHeapStats) getLookup().get(row), row);
    }

    /**
     * Formats the difference between a row and its entry in the lookup.
     *
     * @param row the entry from the lookup, may be <code>null</code>
     * @param value the row object
     * @return the formatted difference
     */
    protected String formatDifference(ClassHeapStats row, ClassHeapStats value) {
        long val = measure(value);
        // With no comparison entry, the whole current value is shown as the delta, with 0 as the
        // base.
        if (row == null) {
            StringBuffer buffer = new StringBuffer();
            ValueFormatter.appendDelta(buffer, val, 0L, getSettings().getDifferenceDisplayType(), getValueFormat(), getPrimaryDisplay());
            return buffer.toString();

        } 
        else {
            long other = measure(row);
            return formatDelta(val, other);
        }
    }

    private String formatDelta(final long current, final long other) {
        // Example: current 150 and other 100 give delta 50 with base 100; how delta and base are
        // rendered depends on the difference display type setting.
        long delta = current - other;
        StringBuffer buffer = new StringBuffer();
        ValueFormatter.appendDelta(buffer, delta, other, getSettings().getDifferenceDisplayType(),
                              getValueFormat(), getPrimaryDisplay());
        return buffer.toString();
    }

    private long measure(ClassHeapStats value) {
        // Count mode compares instance counts; otherwise sizes are compared.
        return isCountMode() ? value.getInstanceCount() : value.getSize();
    }

    @Override
    protected boolean isHidden(Object row) {
        String label = getLabel(row);
        // Rows whose label starts with "<unknown" are always hidden, as are rows that the view's
        // name filter rejects.
        return label.startsWith("<unknown")
                || !view.acceptsName(label);
    }

    /**
     * The bar shows the row's own (current) value; the lookup (current or marked values) is used
     * for the difference column and the totals.
     */
    @Override
    protected long getValue(Object row) {
        return getMeasure(row);
    }

    protected long measureOf(ClassHeapStats value) {
        // A missing entry counts as 0.
        if (value == null) {
            return 0;
        }
        return measure(value);
    }

    @Override
    protected String getLabel(Object o) {
        return ((ClassHeapStats) o).getLabel(view.getClassLookup());
    }

    @Override
    protected long getInstanceCount(Object row) {
        return ((ClassHeapStats) row).getInstanceCount();
    }

    @Override
    protected long getSize(Object row) {
        return ((ClassHeapStats) row).getSize();
    }

    protected void fillLookup(Set<ClassHeapStats> objects, Map<ClassHeapStats, ClassHeapStats> map) {
        Collection stats = (objects == null) ? null : objects;
        // Root models compare package-level entries, so the classes are grouped by package before
        // they go into the map.
        if (packageMode && stats != null) {
            stats = PackageStats.groupByPackage(objects,
                GroupingMode.PACKAGE,
                view.getClassLookup(),
                view,
                view.isConsolidatingPackages());
        }
        if (stats != null) {
            for (Iterator<ClassHeapStats> i = stats.iterator(); i.hasNext();) {
                ClassHeapStats os = i.next();
                map.put(os, os);
            }
        }
    }

    protected Map getLookup() {
        // Filled lazily. If the current set is null or yields no entries, the map stays empty and
        // the fill is retried on every call.
        if (lookup.isEmpty()) {
            fillLookup(currentObjects, lookup);
        }
        return lookup;
    }

    @Override
    protected ArrayList<?> filterRows(ArrayList<?> rows) {
        // Filtering changes the visible rows, so the cached total is invalidated and getTotal
        // recomputes it.
        cachedTotal = -1L;
        return super.filterRows(rows);
    }

    protected long getTotal() {
        if (cachedTotal >= 0) {
            return cachedTotal;
        }
        if (lookup.isEmpty()) {
            fillLookup(currentObjects, lookup);
        }
        // Sums only the visible rows, each through its lookup entry.
        long total = sumVisible(lookup);
        cachedTotal = total;
        return total;
    }

    protected long sumVisible(Map<ClassHeapStats, ClassHeapStats> lu) {
        long total = 0;
        // visibleRows is read as ClassHeapStats entries, the same objects that are used as lookup
        // keys.
        ArrayList<ClassHeapStats> rows = (ArrayList<ClassHeapStats>) (ArrayList) visibleRows;
        for (int i = 0, n = rows.size(); i < n; ++i) {
            ClassHeapStats os = rows.get(i);
            ClassHeapStats value = lu.get(os);
            // Visible rows without a lookup entry add nothing.
            if (value != null) {
                total += getMeasure(value);
            }
        }
        return total;
    }

    @Override
    protected String getFirstColumnName() {
        return "Name";
    }

    private ClassMonitorSettings getSettings() {
        return view.getMonitorSettings();
    }

    /**
     * Comparator that sorts by the difference column.
     */
    private class DifferenceComparator extends BarColumnTableModel.ColumnComparator {

        private DifferenceComparator() {
            super();
        }

        @Override
        public int compare(Object o1, Object o2) {
            // For the Difference column, each row is compared by its delta to its lookup entry,
            // with a missing entry counting as 0; other columns use the base comparison.
            if (getSortColumn() == DIFFERENCE_COLUMN) {
                Map lu = getLookup();
                ClassHeapStats oldStats1 = (ClassHeapStats) lu.get(o1);
                ClassHeapStats oldStats2 = (ClassHeapStats) lu.get(o2);

                long currentSize1 = getMeasure(o1);
                long currentSize2 = getMeasure(o2);

                long previousSize1 = oldStats1 == null ? 0 : measure(oldStats1);
                long previousSize2 = oldStats2 == null ? 0 : measure(oldStats2);

                long delta1 = currentSize1 - previousSize1;
                long delta2 = currentSize2 - previousSize2;

                ClassMonitorSettings settings = getSettings();
                OrderMode orderMode = settings.getDiffColumnOrder();
                int diff;
                // With value display the raw deltas are compared, by magnitude when the order mode
                // is ABSOLUTE; otherwise relative differences are compared the same way. Example:
                // deltas -80 and 30 put -80 first ascending, but 30 first by magnitude.
                if (settings.getDifferenceDisplayType() == SortOrder.VALUES) {
                    if (orderMode == OrderMode.ABSOLUTE) {
                        diff = compareLongs(Math.abs(delta1), Math.abs(delta2));
                    } 
                    else {
                        diff = compareLongs(delta1, delta2);
                    }
                } 
                else {
                    float dfloat1 = relativeDifference(previousSize1, delta1);
                    float dfloat2 = relativeDifference(previousSize2, delta2);

                    if (orderMode == OrderMode.ABSOLUTE) {
                        diff = compareFloats(Math.abs(dfloat1), Math.abs(dfloat2));
                    } 
                    else {
                        diff = compareFloats(dfloat1, dfloat2);
                    }
                }
                // Descending order flips the sign of the result.
                return diff * (isSortDescending() ? -1 : 1);

            } 
            else {
                return super.compare(o1, o2);
            }
        }

        private float relativeDifference(long previousSize1, long deltaSize) {
            // A change from 0 to 0 counts as no change, and growth from 0 counts as +infinity, so
            // it is larger than any finite relative change. Example: previous 200 and delta -50
            // give -0.25.
            if (previousSize1 == 0 && deltaSize == 0) {
                return 0;
            }

            if (previousSize1 == 0) {
                return Float.POSITIVE_INFINITY;
            }
            return 1.f * deltaSize / previousSize1;
        }

    }

}
