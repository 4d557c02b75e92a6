package com.zendeno.frontend.views.common.table;

import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.table.BarCellRenderer;
import com.zendeno.frontend.table.BarColumnTableModel;
import com.zendeno.frontend.views.card.ValueFormat;

import javax.swing.table.TableColumn;

/**
 * Table of classes (or packages) with an instance count column and a size column: the primary
 * (bar) column is the instance count in count mode and the size otherwise, the secondary column
 * the other measure.
 */
public abstract class BaseTableModel extends BarColumnTableModel {
    /**
     * Count mode by default, so the bar column first shows instance counts.
     */
    private boolean countMode = true;

    protected BaseTableModel(AbstractTableView view, boolean secondaryEnabled) {
        super(view, secondaryEnabled);
    }

    /** Instance count of a row. */
    protected abstract long getInstanceCount(Object row);

    /** Shallow size in bytes of a row. */
    protected abstract long getSize(Object row);

    /** Header of the name column. */
    protected abstract String getFirstColumnName();

    /** True if rows are grouped by package (a tree of packages and classes). */
    public boolean isPackageMode() {
        return false;
    }

    /** True if the bar column shows instance counts (otherwise sizes). */
    public boolean isCountMode() {
        return countMode;
    }

    /**
     * Values, headers and formats all read this flag on every call, so they switch together.
     */
    public void setCountMode(boolean countMode) {
        this.countMode = countMode;
    }

    /** The measure of the bar column for a row. */
    protected long getMeasure(Object row) {
        // For a row of 3 instances and 72 bytes, count mode gives 3 here and 72 as secondary
        // value; size mode gives 72 and 3.
        return isCountMode() ? getInstanceCount(row) : getSize(row);
    }

    @Override
    protected long getValue(Object row) {
        return getMeasure(row);
    }

    @Override
    protected long getSecondaryValue(Object row) {
        return isCountMode() ? getSize(row) : getInstanceCount(row);
    }

    @Override
    protected long getRowTotal(Object row) {
        // No row total is computed; this is always 0.
        return 0;
    }

    @Override
    protected boolean isHidden(Object row) {
        // No row is ever hidden.
        return false;
    }

    @Override
    protected String getNameHeader() {
        return getFirstColumnName();
    }

    @Override
    protected String getValueHeader() {
        return isCountMode() ? "Instance Count" : "Size";
    }

    @Override
    protected String getSecondaryHeader() {
        return isCountMode() ? "Size" : "Instance Count";
    }

    @Override
    protected ValueFormat getValueFormat() {
        return isCountMode() ? ValueFormat.COUNT : ValueFormat.SIZE;
    }

    @Override
    protected ValueFormat getSecondaryFormat() {
        return isCountMode() ? ValueFormat.SIZE : ValueFormat.COUNT;
    }

    @Override
    protected ChoiceMarker getPrimaryDisplay() {
        return SizeUnit.AUTOMATIC;
    }

    @Override
    protected ChoiceMarker getSecondaryDisplay() {
        return SizeUnit.AUTOMATIC;
    }

    /** The renderer of the bar column. */
    public BarCellRenderer getRenderer() {
        return getValueRenderer();
    }

    /** The column of the bar (primary) values. */
    public TableColumn getTableColumn() {
        return getValueColumn();
    }
}
