/*
 * Table view that can show its data as an expandable tree table as well as the flat table of its
 * superclass, each in its own card. buildComponents builds the tree parts only when
 * createRootModel returns a model. The other overrides use those parts only while they exist or
 * while the tree card is showing. refreshRows rebuilds the top-level rows from the delegate model
 * through createRow, then restores expanded, selected and current rows by matching old row paths
 * against the new rows with equals. writeRows exports the displayed tree rows as HTML.
 */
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
    /**
     * Card name under which the tree scroll pane is added; isTreeTableView compares the current
     * card name with it.
     */
    public static final String VIEW_TYPE_TREE_TABLE = "treeTable";

    private SelectableTreeTable treeTable;
    private FooterTable treeFooterTable;
    private ExpandableTableModel<M> treeTableModel;
    private JideScrollPane treeScrollPane;

    public TreeTableView(ComparisonSettings<F> settings) {
        super(settings);
    }

    public TreeTableView(ComparisonSettings<F> settings, TreeModelHolder<F> treeModelHolder) {
        super(settings, treeModelHolder);
    }

    @Override
    public void installListeners() {
        // Listeners go on the tree table only while its card is showing; otherwise the superclass
        // installs its own.
        if (isTreeTableView()) {
            treeTable.installListeners();
        }
        else {
            super.installListeners();
        }
    }

    @Override
    public void updateHeaders() {
        super.updateHeaders();
        if (treeTable != null) {
            // The tree table's column headers are updated from the delegate model.
            updateColumnHeaders(treeTable, treeTableModel.getDelegate());
        }
    }

    @Override
    public void refreshLater() {
        super.refreshLater();
        if (treeTable != null) {
            // Deferred with invokeLater, so setRows(null) runs on the event dispatch thread after
            // the events already queued.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getDataModel().setRows(null);
                }
            });
        }
    }

    public ExpandableTableModel getTreeTableModel() {
        return treeTableModel;
    }

    public SelectableTreeTable getTreeTable() {
        return treeTable;
    }

    @Override
    public void sortByColumn(int column) {
        super.sortByColumn(column);
        if (treeTable != null) {
            // With null rows, refreshRows sends the column to the tree model's refreshColumn and
            // re-reads the delegate's visible rows. The header is then repainted so
            // ColumnSortHeaderRenderer redraws the sort icon.
            refreshRows(null, column);
            treeTable.getTableHeader().repaint();
        }
    }

    /**
     * Sorts depth first: the children of each ValueRow child are sorted before the parent's own
     * list. The order comes from the model of the last ValueRow child found; if there is none, the
     * children are left as they are.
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
        if (model != null) {
            sortRows(children, model);
            parent.setChildren(children);
        }
    }

    /**
     * Orders rows by their index in model; for example, indexes 3 and 1 give 2, which places the
     * first row after the second. Any pair involving a row that is not a ValueRow compares as
     * equal.
     */
    private void sortRows(List rows, final SortableTableModel model) {
        Collections.sort(rows, new Comparator() {
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof ValueRow) && (o2 instanceof ValueRow)) {
                    return model.indexOf(o1) - model.indexOf(o2);
                }
                return 0;
            }
        });
    }

    public TableSupport[] getExpandedPaths() {
        List paths = new ArrayList();
        // Only rows currently shown in treeTable are scanned, so an expanded row under a collapsed
        // parent is not recorded. Paths are collected top to bottom, so parents come before their
        // children.
        int rowCount = treeTable.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            // Every displayed row must be an ExpandableRow for this cast.
            ExpandableRow r = (ExpandableRow) treeTable.getRowAt(row);
            if (r.isExpanded()) {
                TableSupport p = TableSupport.fromRow(r);
                paths.add(p);
            }
        }
        return (TableSupport[]) paths.toArray(new TableSupport[paths.size()]);
    }

    public void expandPaths(TableSupport[] paths) {
        // Each stored path is first mapped onto the current rows. Paths from getExpandedPaths
        // arrive in top-to-bottom order, so a parent is expanded before its child is looked up.
        for (TableSupport p : paths) {
            p = resolvePath(p);
            if (p != null) {
                int expandIndex = treeTable.getRowIndex(p.getLastRow());
                // An index of -1 means the resolved row is not among the displayed rows, and the
                // path is skipped.
                if (expandIndex > -1) {
                    treeTable.expandRow(expandIndex, true);
                }
            }
        }
    }

    public TableSupport[] getSelectedPaths() {
        int[] indices = treeTable.getSelectedRows();
        TableSupport[] paths = new TableSupport[indices.length];
        for (int n = 0; n < paths.length; n++) {
            ExpandableRow r = (ExpandableRow) treeTable.getRowAt(indices[n]);
            paths[n] = TableSupport.fromRow(r);
        }
        return paths;
    }

    public boolean selectPaths(TableSupport[] pathsToSelect) {
        // The selection is cleared first, so rows whose paths no longer resolve end up unselected.
        // Returns true when at least one row was selected again.
        boolean selected = false;
        treeTable.clearSelection();
        for (TableSupport p: pathsToSelect) {
            p = resolvePath(p);
            if (p != null) {
                int selectIndex = treeTable.getRowIndex(p.getLastRow());
                if (selectIndex > -1) {
                    treeTable.getSelectionModel().addSelectionInterval(
                        selectIndex, selectIndex);
                    selected = true;
                }
            }
        }
        return selected;
    }

    protected abstract M createRootModel();

    protected void applyRootState(SortableTableModel tableModel, ArrayList<?> rows) {
        SortableTableModel oldModel = getTreeTableModel().getDelegate();
        // The sort column and direction are copied from the current delegate before setRows, so
        // the new model receives its rows with the previous sort settings already in place.
        tableModel.setSortColumn(oldModel.getSortColumn());
        tableModel.setSortDescending(oldModel.isSortDescending());
        tableModel.setRows(rows);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();

        M model = createRootModel();
        // Without a root model no tree table is built; later methods check treeTable or treeTableModel for
        // null to skip tree handling.
        if (model == null) return;

        this.treeTableModel = createModel(model);
        this.treeTable = new SelectableTreeTable(treeTableModel);

        // The tree table gets its own JideScrollPane, which is added as a card and can carry a
        // column footer.
        treeScrollPane = new JideScrollPane(treeTable);
        treeScrollPane.setBorder(null);
        LafUtils.setWhiteViewport(treeScrollPane);

        if (usesMultiSelect()) {
            treeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        else {
            treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        // The header renderer reads the sort column and direction from the ExpandableTableModel's
        // delegate.
        treeTable.getTableHeader().setDefaultRenderer(new ColumnSortHeaderRenderer(treeTable));
        treeTable.getTableHeader().setReorderingAllowed(false);

        if (hasFooter()) {
            // The footer shares treeTable's column model and is placed as the scroll pane's column
            // footer.
            treeFooterTable = new FooterTable(this, treeTable);
            treeScrollPane.setColumnFooterView(treeFooterTable.createFooterPanel());
        }
    }

    /**
     * Hook for subclasses that need their own ExpandableTableModel subclass around the root model.
     */
    protected ExpandableTableModel<M> createModel(M model) {
        return new ExpandableTableModel<M>(model);
    }

    @Override
    protected void addCards() {
        super.addCards();
        if (treeTableModel != null) {
            getCardPanel().add(treeScrollPane, VIEW_TYPE_TREE_TABLE);
            // After the tree card is added, the plain "table" card is shown, so the flat view is
            // visible first.
            showCard("table");
        }
    }

    @Override
    protected void afterBuild() {
        super.afterBuild();
        if (treeTableModel != null) {
            installMouseListeners(treeTable, treeScrollPane);
        }
    }

    protected void refreshRows(ArrayList<?> rows, int columnIndex) {
        // Expanded and selected paths are captured before the rows are replaced, because they hold
        // the old row objects that resolvePath later matches by equals.
        TableSupport[] expandedPaths = getExpandedPaths();
        TableSupport[] selectedRows = getSelectedPaths();

        final M dataModel = treeTableModel.getDelegate();
        // When rows are given, the delegate takes them as they are. With null, refreshColumn sends
        // columnIndex to the delegate and the nested models, and the delegate's visible rows are
        // used.
        if (rows != null) {
            dataModel.setRows(rows);
        }
        else {
            treeTableModel.refreshColumn(columnIndex);

            rows = dataModel.getVisibleRows();
        }

        List rootRows = new ArrayList();
        // Each element becomes a top-level row through createRow, built against the delegate
        // model.
        for (Object o: rows) {
            rootRows.add(createRow(o, dataModel));
        }

        treeTableModel.setOriginalRows(rootRows);
        expandPaths(expandedPaths);
        selectPaths(selectedRows);

        // The current row is restored by resolving its path. When the resolved last row is null,
        // the search display is updated instead of revealing a row.
        Row currentRow = treeTable.getCurrentRow();
        if (currentRow != null) {
            TableSupport newPath = resolvePath(TableSupport.fromRow((ExpandableRow) currentRow));
            ExpandableRow row = newPath.getLastRow();
            treeTable.setCurrentRow(row);
            if (row != null) treeTable.revealCurrentRow(); else treeTable.updateSearchDisplay();
        }
    }

    /**
     * Subclasses override this to build the row for an element; the base version returns null.
     */
    protected Row createRow(Object element, SortableTableModel model) {
        return null;
    }

    /**
     * Keeps the selection and scroll position across a full data-changed event. Selection is
     * restored by path, and the old view rectangle is scrolled back into view only if at least one
     * row could be selected again.
     */
    protected void refreshKeepingView() {
        if (treeTable != null) {
            TableSupport[] paths = getSelectedPaths();
            Rectangle r = getScrollPane().getViewport().getViewRect();
            ((TreeTableModel) treeTable.getModel()).fireTableDataChanged();
            if (selectPaths(paths)) {
                getScrollPane().scrollRectToVisible(r);
            }
        }
    }

    /**
     * Maps a path of old rows onto the current tree level by level, starting at the root. It stops
     * at the first level with no equal child, so the result is the longest matching prefix. For
     * example, for old path A/B/C where B is gone, the result holds only the new A; with no match
     * at all, the path is empty.
     */
    private TableSupport resolvePath(TableSupport path) {
        ArrayList rval = new ArrayList();
        ExpandableRow currentRoot = treeTableModel.getRoot();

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

    private ExpandableRow findChild(ExpandableRow child, ExpandableRow tree) {
        // Linear search of tree's direct children that returns the first one equal to child, so
        // the row classes' equals decides whether a row survives a rebuild.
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
        // In tree mode, callers get the tree model's delegate as the table model.
        if (isTreeTableView()) {
            return treeTableModel.getDelegate();
        }
        else {
            return super.getTableModel();
        }
    }

    @Override
    protected void writeRows(PrintWriter out, File iconDirectory) {
        // In tree mode, each displayed ValueRow becomes one HTML table row and other rows are
        // skipped. Each cell is rendered with the delegate's createRenderer for its model column,
        // or with the tree table's default renderer for the column class when that is null. The
        // rendered component's type then decides how the cell is written.
        if (isTreeTableView()) {
            int rowCount = treeTable.getModel().getRowCount();
            // Column order comes from the plain table's column model, not from treeTable.
            TableColumnModel columnModel = getTable().getColumnModel();
            int columnCount = columnModel.getColumnCount();
            HtmlCellWriter cellWriter = new HtmlCellWriter(columnCount);

            for (int row = 0; row < rowCount; row++) {
                Row tableRow = treeTable.getRowAt(row);
                if (!(tableRow instanceof ValueRow)) continue;
                out.print("<tr>");

                for (int col = 0; col < columnCount; col++) {
                    TableColumn tableColumn = columnModel.getColumn(col);
                    int modelIndex = tableColumn.getModelIndex();
                    Object value = treeTableModel.getValueAt(row, modelIndex);
                    TableCellRenderer renderer = treeTableModel.getDelegate().createRenderer(modelIndex);
                    if (renderer == null) {
                        renderer = treeTable.getDefaultRenderer(treeTableModel.getColumnClass(modelIndex));
                    }

                    // For example, a path depth of 3 gives an indent of 2 in column 0, and every
                    // other column gets 0.
                    TableSupport p = TableSupport.fromRow((ValueRow) tableRow);
                    // only the first column is indented by the row depth
                    int depth = col == 0 ? p.getDepth() - 1 : 0;

                    JComponent component = (JComponent) renderer.getTableCellRendererComponent(
                        treeTable, value, false, false, row, modelIndex);

                    if (component instanceof JLabel) {
                        cellWriter.writeLabelCell((JLabel) component, out, iconDirectory, depth);
                    }
                    else if (component instanceof JPanel) {
                        cellWriter.writePanel((JPanel) component, out, iconDirectory);
                    }
                    else {
                        // Components other than JLabel or JPanel become an empty cell, so every
                        // row keeps columnCount cells.
                        out.print("<td>&nbsp;</td>");
                    }
                }

                out.print("</tr>\n");
            }

            // The footer row is written after all data rows.
            if (hasFooter()) {
                writeTable(treeFooterTable, out, iconDirectory, true);
            }
        }
        else {
            super.writeRows(out, iconDirectory);
        }
    }

    public boolean isTreeTableView() {
        return getCurrentCard().equals(VIEW_TYPE_TREE_TABLE);
    }

    @Override
    protected void repaintFooter() {
        // The tree footer exists only when hasFooter was true when the components were built, and
        // it is repainted only while the tree card is showing.
        if (isTreeTableView() && hasFooter()) {
            treeFooterTable.repaint();
        }
        else {
            super.repaintFooter();
        }
    }
}
