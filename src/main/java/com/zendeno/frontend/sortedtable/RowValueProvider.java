package com.zendeno.frontend.sortedtable;

/**
 * A table model that supplies the single footer row shown below its table.
 */
public interface RowValueProvider
{
    /**
     * The footer column that holds the label of the footer row; it is drawn bold.
     */
    int getLabelIndex();

    /**
     * The value shown in this column of the footer row.
     */
    Object getRowValue(int column);
}
