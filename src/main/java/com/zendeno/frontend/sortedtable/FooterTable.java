/*
 * Shows a single headerless row beneath a tree table and shares that table's column model, so its
 * columns line up and resize with it. Cell values come from the tree table's current
 * SortableTableModel, unwrapped from an ExpandableTableModel when needed, if that model implements
 * RowValueProvider; otherwise every cell is null. The column whose view index equals the
 * provider's label index is drawn bold. Mouse input and layout are suppressed, so the footer only
 * mirrors the table above it.
 */
package com.zendeno.frontend.sortedtable;

import com.ui.widgets.Renderers;
import com.jidesoft.grid.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class FooterTable extends JTable
{
    private static final Color BACKGROUND_COLOR = new Color(245, 245, 245);
    private static final Border FOOTER_BORDER = BorderFactory.createEmptyBorder(3, 0, 0, 0);

    private AbstractTableView<?, ?> owner;
    private JTable treeTable;
    private Renderers.StyledRenderer renderer;

    public FooterTable(AbstractTableView<?, ?> owner, JTable treeTable) {
        this.owner = owner;
        this.treeTable = treeTable;
        // No header is shown, because the footer is a single plain row.
        setTableHeader(null);
        setModel(new SingleRowModel());
        // This must come after setModel. setModel with auto-created columns rebuilds the current
        // column model, so if the shared model were already installed, the tree table's columns
        // would be cleared and replaced.
        setColumnModel(treeTable.getColumnModel());
        setGridColor(UIManager.getColor("control"));
        setBackground(BACKGROUND_COLOR);
        setFocusable(false);
        renderer = new BoldCellRenderer();
    }

    public JComponent createFooterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(this, BorderLayout.CENTER);
        panel.setBorder(FOOTER_BORDER);
        return panel;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Compares the view column index with the label index from the data model. When the model
        // is not a RowValueProvider the index is -1, which matches no column, so every cell keeps
        // the default renderer.
        if (column == getSortColumnIndex()) {
            return renderer;
        }
        else {
            return super.getCellRenderer(row, column);
        }
    }

    private int getSortColumnIndex() {
        SortableTableModel model = owner.getDataModel();
        if (model instanceof RowValueProvider) {
            return ((RowValueProvider) model).getLabelIndex();
        }
        else {
            return -1;
        }
    }

    /**
     * The event is not passed to super, so no mouse listener is notified and the footer row can't
     * be clicked or selected.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Mouse events are ignored.
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        // Mouse events are ignored.
    }

    /**
     * JTable.doLayout is not called, because it would resize columns here and so change the widths
     * in the column model shared with the tree table.
     */
    @Override
    public void doLayout() {
        // Columns are laid out through the column model shared with the tree table.
    }

    private class SingleRowModel extends AbstractTableModel
    {
        public int getRowCount() {
            return 1;
        }

        public int getColumnCount() {
            // The column count follows whatever model the tree table holds at the time of the
            // call, so it is read on each call rather than fixed.
            return getCurrentModel().getColumnCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            SortableTableModel model = getCurrentModel();
            if (model instanceof RowValueProvider) {
                // There is only one row, so rowIndex is ignored and the provider is asked only by
                // column.
                return ((RowValueProvider) model).getRowValue(columnIndex);
            }
            else {
                return null;
            }
        }

        private SortableTableModel getCurrentModel() {
            TableModel model = treeTable.getModel();
            // A TreeTableModel here is expected to be the ExpandableTableModel that wraps the
            // SortableTableModel.
            if (model instanceof TreeTableModel) {
                return ((ExpandableTableModel) model).getDelegate();
            }
            else  {
                return (SortableTableModel) model;
            }
        }
    }

    private static class BoldCellRenderer extends Renderers.StyledRenderer
    {
        private Font boldFont;

        private BoldCellRenderer() {
            super(SwingConstants.LEFT, true, true);
            // The bold font is derived once from the renderer's initial font. setFont is applied
            // after the superclass call on each render, so the bold font is the one that ends up
            // on the returned component.
            boldFont = getFont().deriveFont(Font.BOLD);
        }

        @Override
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column)
        {
            super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
            setFont(boldFont);
            return this;
        }
    }

}
