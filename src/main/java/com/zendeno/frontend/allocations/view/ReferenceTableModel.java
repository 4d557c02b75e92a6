package com.zendeno.frontend.allocations.view;

import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortableTableModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableCellRenderer;

/**
 * Table of the references of one heap item in the data view: each row is a reference (a field, an
 * array element, a constant pool entry...) with its description and its value. Subclasses describe
 * the references of their kind of item.
 */
public abstract class ReferenceTableModel extends SortableTableModel
{
    private static final String[] COLUMN_NAMES = {"Reference", "Value"};

    private List<Object> references = new ArrayList<Object>();

    public ReferenceTableModel(AbstractTableView table)
    {
        super(table);
    }

    protected abstract boolean hasChildren(Object reference);

    protected abstract int referenceIndex(Object reference);

    protected abstract String describeReference(Object reference);

    protected abstract String referenceValue(Object reference);

    /**
     * References of different kinds in the order the rows show them; 0 keeps the order given.
     */
    protected int compareReferences(Object ref1, Object ref2)
    {
        return 0;
    }

    public void setReferences(List<Object> references)
    {
        // The list is kept, not copied; changes the caller makes to it show up on the next reload.
        this.references = references;
        reload();
    }

    /**
     * Shows the references set last again.
     */
    public void reload()
    {
        // The table gets a copy, so its sorting never reorders the stored list and reload can show
        // it again in its given order.
        setRows(new ArrayList<Object>(references));
    }

    protected String describeField(FieldInfo field)
    {
        // The verbose type first, then the field name, separated by one space.
        return SignatureParser.getVerbose(field.getSignature()) + " " + field.getName();
    }

    protected String describeIndexed(String kind, String index)
    {
        return kind + " " + index;
    }

    /**
     * A reference field holds the heap id of the object it refers to, 0 for null.
     */
    protected String formatFieldValue(FieldInfo field, Object value)
    {
        if (value instanceof Long)
        {
            // Any Long is taken as a heap id: 0 reads "null", any other value "[reference]". Other
            // values go through String.valueOf, so a null value reads "null" too.
            return ((Long) value).longValue() == 0 ? "null" : "[reference]";
        }
        return String.valueOf(value);
    }

    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column)
    {
        // Column 0 is the description and column 1 the value, as in getValueAt.
        return COLUMN_NAMES[column];
    }

    public Object getValueAt(int row, int column)
    {
        Object reference = getRow(row);
        return column == 0 ? describeReference(reference) : referenceValue(reference);
    }

    @Override
    protected ArrayList<?> filterRows(ArrayList<?> rows)
    {
        // Every reference is shown; nothing is filtered out.
        return rows;
    }

    @Override
    protected Comparator<Object> createComparator()
    {
        return new Comparator<Object>()
        {
            public int compare(Object o1, Object o2)
            {
                // Whatever the column, sorting goes through compareReferences; with its default of
                // 0 all references compare equal.
                return compareReferences(o1, o2);
            }
        };
    }

    @Override
    protected int getDefaultSortColumn()
    {
        return 0;
    }

    @Override
    protected int getColumnWidth(int col)
    {
        // Reference column 300 wide, value column 200.
        return col == 0 ? 300 : 200;
    }

    @Override
    protected int getMinWidth(int col)
    {
        return 50;
    }

    @Override
    protected int getMaxWidth(int col)
    {
        return 0;
    }

    @Override
    protected TableCellRenderer createRenderer(int col)
    {
        return null;
    }
}
