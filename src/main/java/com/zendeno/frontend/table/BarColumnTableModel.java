/*
 * Supplies rows for a table with a name column, a bar column and an optional secondary column;
 * subclasses provide labels, values, headers and formats. When rows arrive, filterRows removes
 * hidden ones and derives the largest value and the totals, which become the value renderer's
 * scale and percent base. Each getValueAt for a bar column writes that row's numbers into the
 * column renderer's single BarData and returns it, so the renderer draws from state set just
 * before. The columns created for indexes 1 and 2 are kept so the renderers can size bars to their
 * current width.
 */
package com.zendeno.frontend.table;

import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.ui.widgets.Renderers;
import com.A.A.B.quicksearch.TextMatcher;
import com.A.A.B.quicksearch.SearchHighlightRenderer;
import com.A.A.B.quicksearch.SearchableTreeTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table model for data displays with bar column.
 */
public abstract class BarColumnTableModel extends SortableTableModel {
    protected static final int COLUMN_COUNT = 3;
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_VALUE = 1;
    public static final int COLUMN_SECONDARY = 2;

    /**
     * Five pixels less than a default JTable row, used as the height of the bar icons.
     */
    private static final int ROW_HEIGHT = (new JTable().getRowHeight()) - 5;
    private static final int MIN_COLUMN_WIDTH = 50;
    private static final int NAME_COLUMN_WIDTH = 300;
    private static final int BAR_COLUMN_WIDTH = 400;
    private static final int SECONDARY_COLUMN_WIDTH = 120;

    private Renderers.StyledRenderer nameRenderer;
    private SearchHighlightRenderer groupRenderer;
    private BarCellRenderer valueRenderer;
    private BarCellRenderer secondaryRenderer;

    private TableColumn valueColumn;
    private TableColumn secondaryColumn;

    private boolean secondaryEnabled;

    private long totalValue;
    private long totalSecondary;

    public BarColumnTableModel(AbstractTableView table, boolean secondaryEnabled) {
        super(table);

        this.secondaryEnabled = secondaryEnabled;

        nameRenderer = new Renderers.StyledRenderer(SwingConstants.LEFT, false, true);
        nameRenderer.setStyledText(isCellWrapped());

        groupRenderer = new SearchHighlightRenderer();
        groupRenderer.setPlainText(isCellWrapped());

        // Both bar renderers start without a format, which yields empty text, until filterRows or
        // configureBar sets one.
        valueRenderer = new BarCellRenderer(this, ROW_HEIGHT, null);

        // The secondary renderer is right-aligned, so it draws no bar, and it shows no percent.
        secondaryRenderer = new BarCellRenderer(this, ROW_HEIGHT, null);
        secondaryRenderer.setLeftAligned(false);
        secondaryRenderer.setShowPercent(false);
    }

    protected boolean isCellWrapped() {
        return false;
    }

    /**
     * Totals are reset with the rows so that getTotalValue and getTotalSecondary do not report
     * numbers from rows that are gone.
     */
    @Override
    public synchronized void clearRows() {
        totalValue = 0;
        totalSecondary = 0;
        super.clearRows();
    }

    @Override
    public synchronized void setRows(ArrayList<?> rows) {
        // Markers are set before the rows are passed on, so text formatted for the new rows
        // already uses them.
        valueRenderer.setDisplay(getPrimaryDisplay());
        secondaryRenderer.setDisplay(getSecondaryDisplay());
        super.setRows(rows);
    }

    protected abstract ChoiceMarker getSecondaryDisplay();

    protected abstract ChoiceMarker getPrimaryDisplay();

    @Override
    protected boolean matches(Object row, String filterString) {
        // Matches the filter against the plain-text form of the label, so markup in a label does
        // not affect matching.
        return TextMatcher.matches(TextMatcher.toPlainText(getLabel(row)), filterString, false);
    }

    public TableColumn getValueColumn() {
        return valueColumn;
    }

    public TableColumn getSecondaryColumn() {
        return secondaryColumn;
    }

    public boolean usesGroupRenderer() {
        return false;
    }

    public Object getValueAt(int row, int col) {
        // Rows past the end give null, which the bar renderer draws as an empty cell.
        if (row >= getRowCount()) {
            return null;
        }
        // The name renderer is shared by all rows, so its search text is set for the selected row
        // and cleared for every other row.
        if (row == selectedRow) {
            nameRenderer.setSearchText(getActionName());
        } else {
            nameRenderer.setSearchText(null);
        }
        Object item = getRow(row);
        switch (col) {
            case COLUMN_NAME:
                return getLabel(item);
            case COLUMN_VALUE:
                // The value bar gets the row total as its colored section and is sized against the
                // scale set in filterRows.
                return configureBar(getValue(item),
                        getRowTotal(item),
                        valueRenderer, getValueFormat(), true);
            case COLUMN_SECONDARY:
                // Secondary bars get a total of 0, so no bar-color section is drawn for them.
                return configureBar(getSecondaryValue(item), 0,
                        secondaryRenderer, getSecondaryFormat(), true);
        }
        throw new IllegalArgumentException("column " + col);
    }

    /**
     * Writes into the renderer's one shared BarData and returns it. The object is reused for the
     * next cell, so the renderer must draw it before the model is asked for another value.
     */
    protected static Object configureBar(long value, long total, BarCellRenderer renderer,
                                         ValueFormat format, boolean visible) {
        renderer.setFormat(format);
        BarCellRenderer.BarData stats = renderer.getStats();
        stats.setValue(value);
        stats.setTotal(total);
        stats.setVisible(visible);
        return stats;
    }

    @Override
    public int getColumnCount() {
        // The secondary column has the highest index, so reducing the count by one hides just that
        // column.
        return COLUMN_COUNT - (secondaryEnabled ? 0 : 1);
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COLUMN_NAME:
                return getNameHeader();
            case COLUMN_VALUE:
                return getValueHeader();
            case COLUMN_SECONDARY:
                return getSecondaryHeader();
        }
        throw new IllegalArgumentException("column " + column);
    }

    @Override
    public TableCellRenderer createRenderer(int column) {
        switch (column) {
            case COLUMN_NAME:
                return getNameRenderer();
            case COLUMN_VALUE:
                return valueRenderer;
            case COLUMN_SECONDARY:
                return secondaryRenderer;
        }
        throw new IllegalArgumentException("column " + column);
    }

    protected abstract long getValue(Object item);

    protected abstract long getSecondaryValue(Object item);

    protected abstract String getLabel(Object item);

    protected abstract long getRowTotal(Object item);

    protected abstract boolean isHidden(Object row);

    protected abstract String getNameHeader();

    protected abstract String getValueHeader();

    protected abstract String getSecondaryHeader();

    protected abstract ValueFormat getValueFormat();

    protected abstract ValueFormat getSecondaryFormat();

    protected long getTotalValue() {
        return totalValue;
    }

    protected long getTotalSecondary() {
        return totalSecondary;
    }

    public TableCellRenderer getNameRenderer() {
        if (usesGroupRenderer()) {
            return groupRenderer;
        }
        return nameRenderer;
    }

    public BarCellRenderer getValueRenderer() {
        return valueRenderer;
    }

    public BarCellRenderer getSecondaryRenderer() {
        return secondaryRenderer;
    }

    @Override
    public SearchableTreeTable.SearchColumn[] createColumnGroups() {
        return new SearchableTreeTable.SearchColumn[]{
                new SearchableTreeTable.SearchColumn(groupRenderer, COLUMN_NAME),
        };
    }

    /**
     * Sorts on the current sort column. The compare helpers put the larger number first, so
     * ascending order lists the largest values first and descending reverses that.
     */
    public class ColumnComparator implements Comparator<Object> {

        public int compare(Object o1, Object o2) {
            int compare = 0;
            switch (getSortColumn()) {
                case COLUMN_NAME:
                    String s1 = getLabel(o1);
                    String s2 = getLabel(o2);
                    // A null label on either side makes the pair compare equal rather than fail.
                    if (s1 == null || s2 == null) {
                        return 0;
                    }
                    compare = s1.compareTo(s2);
                    break;
                case COLUMN_VALUE:
                    compare = compareLongs(getValue(o1), getValue(o2));
                    break;
                case COLUMN_SECONDARY:
                    compare = compareLongs(getSecondaryValue(o1), getSecondaryValue(o2));
                    break;
            }
            // A sort column outside the three leaves compare at 0, so such rows keep their
            // relative order.
            return compare * (isSortDescending() ? -1 : +1);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is identity, so two comparator instances never count as equal.
            return obj == this;
        }

        protected int compareInts(int i, int j) {
            if (i > j) {
                return -1;
            } else if (i < j) {
                return 1;
            } else {
                return 0;
            }
        }

        protected int compareLongs(long l, long m) {
            if (l > m) {
                return -1;
            } else if (l < m) {
                return 1;
            } else {
                return 0;
            }
        }

        protected int compareFloats(float f1, float f2) {
            if (f1 > f2) {
                return -1;
            } else if (f1 < f2) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    @Override
    protected TableColumn createColumn(int index) {
        // Columns 1 and 2 are remembered because the bar renderers measure their bars against the
        // value column's current width.
        TableColumn column = super.createColumn(index);
        if (index == 1) {
            valueColumn = column;
        } else if (index == 2) {
            secondaryColumn = column;
        }
        return column;
    }

    @Override
    protected Comparator<Object> createComparator() {
        return new ColumnComparator();
    }

    @Override
    protected ArrayList<?> filterRows(ArrayList<?> rows) {
        // Works on the list passed in rather than a copy, so hidden rows are removed from the
        // caller's list, which must support removal.
        ArrayList<?> tempList = rows;
        // Starting at 1 keeps the scale at least 1 even when every value is 0 or there are no
        // rows.
        long maxValue = 1;
        long totalValue = 0;
        long totalSecondary = 0;
        for (Iterator<?> it = tempList.iterator(); it.hasNext(); ) {
            Object row = it.next();
            if (isHidden(row)) {
                it.remove();
                continue;
            }
            long drawValue = getValue(row);
            maxValue = Math.max(maxValue, drawValue);
            totalValue += drawValue;
            if (secondaryEnabled) {
                totalSecondary += getSecondaryValue(row);
            }
        }
        valueRenderer.setFormat(getValueFormat());
        secondaryRenderer.setFormat(getSecondaryFormat());
        // The percent base is set before setValues, because setValues remeasures text only once a
        // base is set. Values 10, 30 and 60 give scale 60 and base 100, so the row with 30 shows
        // 30 % and a half-width bar.
        valueRenderer.setPercentBase(Math.max(1, totalValue));
        valueRenderer.setValues(maxValue, 0);
        this.totalValue = totalValue;
        this.totalSecondary = totalSecondary;
        return tempList;
    }

    @Override
    protected int getColumnWidth(int column) {
        switch (column) {
            case COLUMN_NAME:
                return NAME_COLUMN_WIDTH;
            case COLUMN_VALUE:
                return BAR_COLUMN_WIDTH;
            case COLUMN_SECONDARY:
                return SECONDARY_COLUMN_WIDTH;
        }
        throw new IllegalArgumentException("column " + column);
    }

    @Override
    protected int getMinWidth(int column) {
        switch (column) {
        }
        return MIN_COLUMN_WIDTH;
    }

    @Override
    protected int getMaxWidth(int column) {
        switch (column) {
            case COLUMN_SECONDARY:
                return 1000;
        }
        // Every column other than the secondary one gets -1.
        return -1;
    }

    @Override
    protected int getDefaultSortColumn() {
        // Tables first sort by the bar value, which the comparator puts largest first.
        return COLUMN_VALUE;
    }

}
