package com.zendeno.frontend.sortedtable;

import com.ui.widgets.LafUtils;
import com.A.A.B.tree2.TableSupport;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.swing.JideScrollPane;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.TreeModelHolder;

import java.awt.Rectangle;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class TreeTableView<F extends FrontendView, M extends SortableTableModel>
    extends AbstractTableView<F, M>
{
    public static final String VIEW_TYPE_TREE_TABLE = "treeTable";

    private SelectableTreeTable table2;
    private FooterTable footerTable2;
    private ExpandableTableModel<M> model2;
    private JideScrollPane scrollPane2;

    public TreeTableView(ComparisonSettings<F> settings) {
        super(settings);
    }

    public TreeTableView(ComparisonSettings<F> settings, TreeModelHolder<F> treeModelHolder) {
        super(settings, treeModelHolder);
    }

    @Override
    public void installListeners() {
        if (isTreeTableView()) {
            table2.installListeners();
        }
        else {
            super.installListeners();
        }
    }

    @Override
    public void updateHeaders() {
        super.updateHeaders();
        if (table2 != null) {
            updateColumnHeaders(table2, model2.getDelegate());
        }
    }

    @Override
    public void refreshLater() {
        super.refreshLater();
        if (table2 != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getDataModel().setRows(null);
                }
            });
        }
    }

    public ExpandableTableModel getModel2() {
        return model2;
    }

    public SelectableTreeTable getTable2() {
        return table2;
    }

    @Override
    public void sortByColumn(int column) {
        super.sortByColumn(column);
        if (table2 != null) {
            refreshRows(null, column);
            table2.getTableHeader().repaint();
        }
    }

    /**
     * Sorts bottom-up: children are sorted first, then this level is ordered by the model of the
     * last ValueRow child found.
     */
    protected void sortChildren(ValueRow parent) {
        int childCount = parent.getChildrenCount();
        List children = parent.getChildren();
        SortableTableModel model = null;
        for (int n = 0; n < childCount; n++) {
            Object child = parent.getChildAt(n);
            if (child instanceof ValueRow) {
                ValueRow row = (ValueRow) child;
                sortChildren(row);
                model = row.getModel();
            }
        }
        // With no ValueRow children there is no model to order by, so the children are left as
        // they are.
        if (model != null) {
            sortRows(children, model);
            parent.setChildren(children);
        }
    }

    private void sortRows(List rows, final SortableTableModel model) {
        Collections.sort(rows, new Comparator() {
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof ValueRow) && (o2 instanceof ValueRow)) {
                    // Orders rows by their index in the model, so the model's own order decides
                    // the tree order; rows that are not ValueRows compare as equal.
                    return model.indexOf(o1) - model.indexOf(o2);
                }
                return 0;
            }
        });
    }

    public TableSupport[] getExpandedPaths() {
        List paths = new ArrayList();
        int rowCount = table2.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            // Only visible rows are scanned, so collapsed descendants of an expanded row are not
            // recorded.
            ExpandableRow r = (ExpandableRow) table2.getRowAt(row);
            if (r.isExpanded()) {
                TableSupport p = TableSupport.fromRow(r);
                paths.add(p);
            }
        }
        return (TableSupport[]) paths.toArray(new TableSupport[paths.size()]);
    }

    /**
     * Paths are resolved against the current root first, because the row objects may have been
     * replaced since they were captured.
     */
    public void expandPaths(TableSupport[] paths) {
        for (TableSupport p : paths) {
            p = resolvePath(p);
            if (p != null) {
                int expandIndex = table2.getRowIndex(p.getLastRow());
                if (expandIndex > -1) {
                    table2.expandRow(expandIndex, true);
                }
            }
        }
    }

    public TableSupport[] getSelectedPaths() {
        int[] indices = table2.getSelectedRows();
        TableSupport[] paths = new TableSupport[indices.length];
        for (int n = 0; n < paths.length; n++) {
            ExpandableRow r = (ExpandableRow) table2.getRowAt(indices[n]);
            paths[n] = TableSupport.fromRow(r);
        }
        return paths;
    }

    /**
     * Returns true only if at least one path still resolves to a visible row; callers use this to
     * decide whether to restore scrolling.
     */
    public boolean selectPaths(TableSupport[] pathsToSelect) {
        boolean selected = false;
        table2.clearSelection();
        for (TableSupport p: pathsToSelect) {
            p = resolvePath(p);
            if (p != null) {
                int selectIndex = table2.getRowIndex(p.getLastRow());
                if (selectIndex > -1) {
                    table2.getSelectionModel().addSelectionInterval(
                        selectIndex, selectIndex);
                    selected = true;
                }
            }
        }
        return selected;
    }

    protected abstract M createRootModel();

    /**
     * Copies the sort column and direction from the current root model before setting rows, so the
     * new rows arrive in the existing order.
     */
    protected void applyRootState(SortableTableModel tableModel, ArrayList<?> rows) {
        SortableTableModel oldModel = getModel2().getDelegate();
        tableModel.setSortColumn(oldModel.getSortColumn());
        tableModel.setSortDescending(oldModel.isSortDescending());
        tableModel.setRows(rows);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();

        M model = createRootModel();
        // Without a root model no tree table is built; later methods check table2 or model2 for
        // null to skip tree handling.
        if (model == null) return;

        this.model2 = createModel(model);
        this.table2 = new SelectableTreeTable(model2);

        scrollPane2 = new JideScrollPane(table2);
        scrollPane2.setBorder(null);
        LafUtils.setWhiteViewport(scrollPane2);

        if (usesMultiSelect()) {
            table2.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        else {
            table2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        table2.getTableHeader().setDefaultRenderer(new ColumnSortHeaderRenderer(table2));
        table2.getTableHeader().setReorderingAllowed(false);

        if (hasFooter()) {
            footerTable2 = new FooterTable(this, table2);
            scrollPane2.setColumnFooterView(footerTable2.createFooterPanel());
        }
    }

    protected ExpandableTableModel<M> createModel(M model) {
        return new ExpandableTableModel<M>(model);
    }

    @Override
    protected void addCards() {
        super.addCards();
        if (model2 != null) {
            getCardPanel().add(scrollPane2, VIEW_TYPE_TREE_TABLE);
            // Shows the plain table card first; the tree card is added but not selected here.
            showCard("table");
        }
    }

    @Override
    protected void afterBuild() {
        super.afterBuild();
        if (model2 != null) {
            installMouseListeners(table2, scrollPane2);
        }
    }

    /**
     * Expansion and selection are captured before rows are rebuilt and restored afterward by
     * matching rows with equals. A null rows argument means re-sort the given column and reuse the
     * visible rows.
     */
    protected void refreshRows(ArrayList<?> rows, int columnIndex) {
        TableSupport[] expandedPaths = getExpandedPaths();
        TableSupport[] selectedRows = getSelectedPaths();

        final M dataModel = model2.getDelegate();
        if (rows != null) {
            dataModel.setRows(rows);
        }
        else {
            model2.refreshColumn(columnIndex);

            rows = dataModel.getVisibleRows();
        }

        List rootRows = new ArrayList();
        for (Object o: rows) {
            rootRows.add(createRow(o, dataModel));
        }

        model2.setOriginalRows(rootRows);
        expandPaths(expandedPaths);
        selectPaths(selectedRows);

        Row currentRow = table2.getCurrentRow();
        if (currentRow != null) {
            // The current row is re-resolved; if only part of its path survives, the deepest match
            // found is used.
            TableSupport newPath = resolvePath(TableSupport.fromRow((ExpandableRow) currentRow));
            ExpandableRow row = newPath.getLastRow();
            table2.setCurrentRow(row);
            // Reveals the row when one was found, otherwise only refreshes the search display.
            if (row != null) table2.revealCurrentRow(); else table2.updateSearchDisplay();
        }
    }

    protected Row createRow(Object element, SortableTableModel model) {
        return null;
    }

    protected void refreshKeepingView() {
        if (table2 != null) {
            TableSupport[] paths = getSelectedPaths();
            Rectangle r = getScrollPane().getViewport().getViewRect();
            ((TreeTableModel) table2.getModel()).fireTableDataChanged();
            if (selectPaths(paths)) {
                getScrollPane().scrollRectToVisible(r);
            }
        }
    }

    /**
     * Matches each path element level by level and stops at the first missing one, so the result
     * may be a shorter prefix, possibly empty.
     */
    private TableSupport resolvePath(TableSupport path) {
        ArrayList rval = new ArrayList();
        ExpandableRow currentRoot = model2.getRoot();

        for (ExpandableRow c: path.getRows()) {
            ExpandableRow newChild = findChild(c, currentRoot);
            if (newChild != null) {
                rval.add(newChild);
                currentRoot = newChild;
            }
            else {
                break;
            }
        }

        return new TableSupport((ExpandableRow[])
            rval.toArray(new ExpandableRow[rval.size()]));
    }

    /**
     * Looks only at direct children of the given row and compares them with equals, not identity.
     */
    private ExpandableRow findChild(ExpandableRow child, ExpandableRow tree) {
        int childCount = tree.getChildrenCount();
        for (int n = 0; n < childCount; n++) {
            ExpandableRow c = (ExpandableRow) tree.getChildAt(n);
            if (c.equals(child)) {
                return c;
            }
        }
        return null;
    }

    @Override
    protected M getTableModel() {
        if (isTreeTableView()) {
            return model2.getDelegate();
        }
        else {
            return super.getTableModel();
        }
    }

    @Override
    protected void writeRows(PrintWriter out, File iconDirectory) {
        if (isTreeTableView()) {
            int rowCount = table2.getModel().getRowCount();
            // Column order comes from the plain table's column model, not from table2.
            TableColumnModel columnModel = getTable().getColumnModel();
            int columnCount = columnModel.getColumnCount();
            HtmlCellWriter cellWriter = new HtmlCellWriter(columnCount);

            for (int row = 0; row < rowCount; row++) {
                Row tableRow = table2.getRowAt(row);
                // Rows that are not ValueRows are left out of the export.
                if (!(tableRow instanceof ValueRow)) continue;
                out.print("<tr>");

                for (int col = 0; col < columnCount; col++) {
                    TableColumn tableColumn = columnModel.getColumn(col);
                    int modelIndex = tableColumn.getModelIndex();
                    Object value = model2.getValueAt(row, modelIndex);
                    TableCellRenderer renderer = model2.getDelegate().createRenderer(modelIndex);
                    if (renderer == null) {
                        renderer = table2.getDefaultRenderer(model2.getColumnClass(modelIndex));
                    }

                    TableSupport p = TableSupport.fromRow((ValueRow) tableRow);
                    // only the first column is indented by the row depth
                    int depth = col == 0 ? p.getDepth() - 1 : 0;

                    JComponent component = (JComponent) renderer.getTableCellRendererComponent(
                        table2, value, false, false, row, modelIndex);

                    if (component instanceof JLabel) {
                        cellWriter.writeLabelCell((JLabel) component, out, iconDirectory, depth);
                    }
                    else if (component instanceof JPanel) {
                        cellWriter.writePanel((JPanel) component, out, iconDirectory);
                    }
                    else {
                        out.print("<td>&nbsp;</td>");
                    }
                }

                out.print("</tr>\n");
            }

            if (hasFooter()) {
                writeTable(footerTable2, out, iconDirectory, true);
            }
        }
        else {
            super.writeRows(out, iconDirectory);
        }
    }

    public boolean isTreeTableView() {
        // Decides from the visible card, so behavior changes when the user switches views.
        return getCurrentCard().equals(VIEW_TYPE_TREE_TABLE);
    }

    @Override
    protected void repaintFooter() {
        if (isTreeTableView() && hasFooter()) {
            footerTable2.repaint();
        }
        else {
            super.repaintFooter();
        }
    }
}
