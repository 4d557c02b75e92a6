/*
 * Describes the node table's rows, each a CallSummary, in four columns: node name, inherent time,
 * call count and total time. The base class fills the first three from getLabel, getValue and
 * getSecondaryValue; total time sits at model index 3 and is handled here in getValueAt,
 * getColumnName, createRenderer, getColumnWidth and the comparator. configureColumns then moves it
 * to view position 2, so the table reads name, inherent, total, count. The count header reads
 * "Inv." or "Evt." depending on the thread status from the owner's settings provider.
 */
package com.zendeno.frontend.callgraph;

import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.CallSummary;
import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.choices.TimeUnit;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.table.BarCellRenderer;
import com.zendeno.frontend.table.BarColumnTableModel;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class NodeTableModel extends BarColumnTableModel {
    private static final int NODE_WIDTH = 300;
    private static final int INHERENT_WIDTH = 200;
    private static final int COUNT_WIDTH = 50;
    private static final int RIGHT_ALIGNMENT = JLabel.RIGHT;
    private static final int TOTAL_TIME_COLUMN = 3;
    private static final int TOTAL_WIDTH = 70;

    /**
     * Renderer used only for the total time column: time format, right aligned and without
     * percentages.
     */
    private BarCellRenderer timeRenderer;
    private GroupingMode aggregation;
    private CallGraphNodesPanel owner;

    public NodeTableModel(CallGraphNodesPanel owner) {
        super(owner, true);
        this.owner = owner;
        timeRenderer = new BarCellRenderer(this, 0, ValueFormat.TIME);
        timeRenderer.setLeftAligned(false);
        timeRenderer.setShowPercent(false);
        timeRenderer.setHorizontalAlignment(RIGHT_ALIGNMENT);
    }

    protected ChoiceMarker getPrimaryDisplay() {
        return TimeUnit.AUTOMATIC;
    }

    protected ChoiceMarker getSecondaryDisplay() {
        return null;
    }

    /**
     * Three columns from the base class plus the total time column.
     */
    public int getColumnCount() {
        return 4;
    }

    public Object getValueAt(int row, int col) {
        if (col == TOTAL_TIME_COLUMN) {
            // Fills the renderer's bar data with the row's total time and returns it as the cell
            // value.
            BarCellRenderer.BarData bs = timeRenderer.getStats();
            bs.setValue(getTotalTime(getRow(row)));
            return bs;
        }
        return super.getValueAt(row, col);
    }

    public String getColumnName(int col) {
        if (col == TOTAL_TIME_COLUMN) {
            return "Total time";
        }
        return super.getColumnName(col);
    }

    public TableCellRenderer createRenderer(int col) {
        if (col == TOTAL_TIME_COLUMN) {
            return timeRenderer;
        }
        return super.createRenderer(col);
    }

    public void configureColumns(JTable table) {
        super.configureColumns(table);
        TableColumnModel cm = table.getColumnModel();
        // Moves total time from the last view position to the third, for example name, inherent,
        // count, total becomes name, inherent, total, count.
        cm.moveColumn(TOTAL_TIME_COLUMN, 2);
    }

    protected String getLabel(Object row) {
        Long id = ((CallSummary)row).getMethodId();
        // With no aggregation set, labels fall back to METHOD grouping.
        return owner.getModel().getMainPanel().getMethodDisplayName(id, aggregation == null ? com.zendeno.core.comm.message.GroupingMode.METHOD : aggregation);
    }

    protected long getValue(Object row) {
        return ((CallSummary)row).getInherited();
    }

    protected long getSecondaryValue(Object row) {
        return ((CallSummary)row).getCallCount();
    }

    protected long getRowTotal(Object row) {
        return 0;
    }

    protected boolean isHidden(Object row) {
        // Rows whose method id is 0 are hidden.
        return ((CallSummary)row).getMethodId().longValue() == 0;
    }

    protected ValueFormat getValueFormat() {
        return ValueFormat.TIME;
    }

    protected ValueFormat getSecondaryFormat() {
        return ValueFormat.COUNT;
    }

    /**
     * Widths follow model indices: 300 for node, 200 for inherent time, 50 for count and 70 for
     * total time.
     */
    protected int getColumnWidth(int col) {
        switch (col) {
            case 0: return NODE_WIDTH;
            case 1: return INHERENT_WIDTH;
            case 2: return COUNT_WIDTH;
            case TOTAL_TIME_COLUMN: return TOTAL_WIDTH;
            default:
                return super.getColumnWidth(col);
        }
    }

    protected String getNameHeader() {
        return "Node";
    }

    protected String getValueHeader() {
        return "Inherent Time";
    }

    protected String getSecondaryHeader() {
        ThreadStatus2 status = owner.getSelectionSource() == null ? null : owner.getSelectionSource().getSettings();
        // "Inv." when there is no provider, no status or a sampled status, otherwise "Evt."; for
        // example a non-sampled status gives "Evt.".
        return status == null || status.isSampled() ? "Inv." : "Evt.";
    }

    protected Comparator<Object> createComparator() {
        return new NodeComparator();
    }

    private long getTotalTime(Object row) {
        return ((CallSummary)row).getTotal();
    }

    public void setAggregation(GroupingMode aggregation) {
        this.aggregation = aggregation;
    }

    public void setRows(ArrayList<?> rows) {
        super.setRows(rows);
        // The header is set again on each load because the thread status may have changed since
        // the last one.
        getSecondaryColumn().setHeaderValue(getSecondaryHeader());
    }

    private class NodeComparator extends ColumnComparator {
        public int compare(Object o1, Object o2) {
            if (getSortColumn() == TOTAL_TIME_COLUMN) {
                // Total time is compared here, with the order reversed when sorting descending;
                // every other column uses the base comparator.
                return compareLongs(getTotalTime(o1), getTotalTime(o2)) * (isSortDescending() ? -1 : 1);
            }
            return super.compare(o1, o2);
        }
    }
}
