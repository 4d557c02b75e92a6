package com.zendeno.frontend.sortedtable;

import com.jidesoft.icons.JideIconsFactory;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Renderer for dynamically sorted table headers. */
public abstract class SortHeaderRenderer implements TableCellRenderer
{
    // icon signalling that the sort is ascending
    private static final Icon ICON_UP = JideIconsFactory.getImageIcon("jide/direction_up.gif");

    // icon signalling that the sort is descending
    private static final Icon ICON_DOWN = JideIconsFactory.getImageIcon("jide/direction_down.gif");

    private DefaultTableCellRenderer delegate;

    /**
     * Constructor.
     *
     * @param table the table using this renderer
     */
    public SortHeaderRenderer(JTable table) {
        // The header's default renderer must be a DefaultTableCellRenderer or the cast fails.
        TableCellRenderer base = table.getTableHeader().getDefaultRenderer();
        delegate = (DefaultTableCellRenderer) base;
    }

    /** {@inheritDoc} */
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        delegate.getTableCellRendererComponent(
            table, value, isSelected, hasFocus, row, column);
        // A single space keeps an empty header from collapsing in height.
        delegate.setText(value == null ? " " : value.toString());
        delegate.setHorizontalTextPosition(SwingConstants.LEADING);
        // The sort column is a model index, so it is converted to a view index before comparing; a
        // column not shown maps to -1 and no icon is set.
        if (column == table.convertColumnIndexToView(getSortColumn())) {
            delegate.setIcon(isAscending() ? ICON_UP : ICON_DOWN);
        }
        else {
            delegate.setIcon(null);
        }
        // The same delegate instance is reused for every header cell, so the text and icon must be
        // set again on each call.
        return delegate;
    }

    /** Returns the index of the sort column. */
    protected abstract int getSortColumn();

    /** Returns whether the sort is ascending. */
    protected abstract boolean isAscending();
}
