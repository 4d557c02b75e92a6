package com.zendeno.frontend.views.heapwalker.sections;

import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.choices.SizeUnit;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.table.BarColumnTableModel;
import com.zendeno.frontend.views.card.ValueFormat;

/**
 * Histogram of the heap walker: one row per class or reference, with the object count as a bar
 * and the shallow size next to it.
 */
public abstract class HistogramModelBase extends BarColumnTableModel
{
    public HistogramModelBase(AbstractTableView owner)
    {
        super(owner, true);
    }

    protected abstract String getClassName(Object row);

    protected abstract long getCount(Object row);

    protected abstract long getTotalSize(Object row);

    protected abstract String getNameColumnTitle();

    protected String getCountColumnName()
    {
        return "Instance count";
    }

    protected String getLabel(Object row)
    {
        return getClassName(row);
    }

    protected long getValue(Object row)
    {
        // The bar column shows the instance count, while the shallow size goes into the secondary
        // column.
        return getCount(row);
    }

    protected long getSecondaryValue(Object row)
    {
        return getTotalSize(row);
    }

    /**
     * The bars show the share of all objects in the table.
     */
    protected long getRowTotal(Object row)
    {
        // Every row returns the same total, so bar lengths compare across all rows of the table.
        return getTotalValue();
    }

    protected boolean isHidden(Object row)
    {
        // No row is ever hidden at this level; a subclass has to override this to hide rows.
        return false;
    }

    protected String getNameHeader()
    {
        return getNameColumnTitle();
    }

    protected String getValueHeader()
    {
        return getCountColumnName();
    }

    protected String getSecondaryHeader()
    {
        return "Size";
    }

    protected ValueFormat getValueFormat()
    {
        return ValueFormat.COUNT;
    }

    protected ValueFormat getSecondaryFormat()
    {
        return ValueFormat.SIZE;
    }

    protected ChoiceMarker getPrimaryDisplay()
    {
        // The count column gets no display choice (null), while the size column starts with
        // SizeUnit.AUTOMATIC.
        return null;
    }

    protected ChoiceMarker getSecondaryDisplay()
    {
        return SizeUnit.AUTOMATIC;
    }
}
