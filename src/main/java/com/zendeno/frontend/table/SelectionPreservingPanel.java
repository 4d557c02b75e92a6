/*
 * Keeps the last row list so refreshRows can apply it again, and keeps the selection across row
 * changes by label rather than by index. saveSelection stores the selected row's label and the
 * visible viewport area, and restoreSelection finds the label in the new rows and scrolls back to
 * that area. A footer with global filters sits below the table content.
 */
package com.zendeno.frontend.table;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.framework.ui.ViewStateAware;
import com.zendeno.frontend.framework.ui.data.TableDefinition;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.framework.ui.data.query.QueryBuilder;
import com.zendeno.frontend.views.DisplayAdapter;
import com.zendeno.frontend.trace.GlobalFiltersButton;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JTable;

/**
 * Table panel that saves and restores the selected row and keeps the last rows for refreshing.
 */
public abstract class SelectionPreservingPanel<M extends LabeledBarTableModel> extends TableViewPanel<M> implements ViewStateAware {

    private ValueFormat primaryFormat;
    private ValueFormat secondaryFormat;
    private boolean showTotals;

    private String selectedKey;
    private Rectangle savedViewRect;

    private GlobalFiltersButton footer;

    /**
     * Copy of the rows last passed to setRows, kept before filtering removes hidden rows; null
     * until the first call.
     */
    private ArrayList<?> lastRows;

    public SelectionPreservingPanel(TableDefinition<SessionWindow> tableDef, QueryBuilder queryBuilder,
                                      ValueFormat primaryFormat, ValueFormat secondaryFormat,
                                      boolean showTotals) {
        super(tableDef, queryBuilder);
        this.primaryFormat = primaryFormat;
        this.secondaryFormat = secondaryFormat;
        this.showTotals = showTotals;
        // The formats and the totals flag are assigned before buildPanel, so anything built from
        // them sees the final values.
        buildPanel();
    }

    public SelectionPreservingPanel(DisplayAdapter displayAdapter,
                                      ValueFormat primaryFormat, ValueFormat secondaryFormat) {
        super(displayAdapter);
        this.primaryFormat = primaryFormat;
        this.secondaryFormat = secondaryFormat;
        // This constructor leaves showTotals false, so the footer is created without totals.
        buildPanel();
    }

    /**
     * Nothing happens before rows have been set. Otherwise the kept copy is applied again and
     * copied anew by setRows.
     */
    public void refreshRows() {
        if (lastRows != null) {
            setRows(lastRows);
        }
    }

    /**
     * Remembers a copy of the list so refreshRows can reapply it later; filtering may remove
     * hidden rows from the list passed in, but not from the copy.
     */
    @Override
    public void setRows(ArrayList<?> rows) {
        // A null list is kept as null, so a later refreshRows does nothing.
        lastRows = rows == null ? null : new ArrayList<>(rows);
        super.setRows(rows);
    }

    public void setFooterVisible(boolean visible) {
        footer.setMenuVisible(visible);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        footer = new GlobalFiltersButton((SessionWindow) this.getContext(), this.getContentPanel(), showTotals);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        this.getContentPanel().add(footer, BorderLayout.SOUTH);
    }

    @Override
    protected void saveSelection() {
        int selectedRow = getTable().getSelectedRow();
        if (selectedRow > -1) {
            // The label, not the index, is kept because sorting or filtering can move the row to
            // another index.
            selectedKey = ((LabeledBarTableModel) getDataModel()).getRowLabel(selectedRow);
        } else {
            selectedKey = null;
        }
        // The visible area is saved even without a selection, but restoreSelection uses it only
        // when the row is found again.
        savedViewRect = getScrollPane().getViewport().getViewRect();
    }

    @Override
    protected void restoreSelection() {
        // A null key or a label no longer present gives no index, leaving the selection and scroll
        // position as the new rows left them.
        int selectedRow = ((LabeledBarTableModel) getDataModel()).findRowIndex(selectedKey);
        if (selectedRow > -1) {
            JTable table = this.getTable();
            table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            this.getScrollPane().scrollRectToVisible(savedViewRect);
        }
    }

    protected ValueFormat getPrimaryFormat() {
        return primaryFormat;
    }

    protected ValueFormat getSecondaryFormat() {
        return secondaryFormat;
    }

}
