/*
 * Base for heap walker table panels. It turns a selection in either a flat table or, in row mode,
 * a tree table into an object array for the subclass's applySelection, then enables or disables
 * the shared view's use action based on the result. Double-click and Enter on either table call
 * the shared view's autoUse. saveState and restoreState carry the selection (and, in row mode, the
 * expanded paths) through an ArrayState and scroll the restored selection into view. Subclasses
 * choose the mode with isRowMode and can supply a typed array through newRowArray.
 */
package com.zendeno.frontend.allocations.view;

import com.jidesoft.grid.Row;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sortedtable.SelectableTreeTable;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.sortedtable.TreeTableView;
import com.zendeno.frontend.sortedtable.ValueRow;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.view.state.ArrayState;
import com.A.A.B.quicksearch.SearchableTreeTable;
import com.A.A.B.tree2.TableSupport;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ViewPanel<M extends SortableTableModel> extends TreeTableView<SessionWindow, M> implements
        ListSelectionListener
{
    //~ Instance fields ----------------------------------------------------------------------------

    private BaseTreeView model;

    //~ Constructors -------------------------------------------------------------------------------

    public ViewPanel(BaseTreeView model, HeapWalkerView walkerView)
    {
        this(model, walkerView, true);
    }

    //~ Methods ------------------------------------------------------------------------------------

    public abstract boolean applySelection(Object[] selectedObjects);

    /**
     * With createTable false, initialize is skipped here so that it can be called later.
     */
    protected ViewPanel(BaseTreeView model, HeapWalkerView walkerView, boolean createTable)
    {
        super(walkerView.getParentTabs());
        this.model = model;

        if (createTable) {
            initialize();
        }
    }

    public void reload()
    {
        getTableModel().clearRows();
        // The flat model is always cleared, but the tree model is cleared and the view refreshed
        // only when a tree table exists.
        if (getTreeTable() != null) {
            getTreeTableModel().clearRows();
            refreshKeepingView();
        }
    }

    @Override
    protected M createRootModel()
    {
        return null;
    }

    @Override
    protected void refreshKeepingView()
    {
        super.refreshKeepingView();
    }

    @Override
    protected void showCard(String s)
    {
        super.showCard(s);
    }

    @Override
    protected void refreshRows(ArrayList<?> descriptions, int progress)
    {
        super.refreshRows(descriptions, progress);
    }

    @Override
    protected boolean usesMultiSelect()
    {
        return true;
    }

    @Override
    protected boolean isPopupSuppressed()
    {
        // Popups are suppressed while the shared view's progress panel is visible.
        return model.getProgressPanel().isVisible();
    }

    public void valueChanged(ListSelectionEvent e)
    {
        int[] selectedRows;
        boolean rowMode = isRowMode();
        // Row mode reads the selection from the tree table; otherwise it is read from the flat
        // table.
        if (rowMode) {
            selectedRows = getTreeTable().getSelectedRows();
        } else {
            selectedRows = getTable().getSelectedRows();
        }
        List<Object> selectedObjects = new ArrayList<Object>();
        if (selectedRows.length > 0) {
            for (int i : selectedRows) {
                if (rowMode) {
                    Row row = getTreeTable().getRowAt(i);
                    // Only ValueRow rows contribute. With three selected tree rows of which one is
                    // not a ValueRow, applySelection gets two objects.
                    if (row instanceof ValueRow) {
                        ValueRow rowValueWrapper = (ValueRow) row;
                        selectedObjects.add(rowValueWrapper.getRowValue());
                    }
                } else {
                    selectedObjects.add(getTableModel().getRow(i));
                }
            }
        }
        // The array comes from newRowArray so subclasses can use a typed array; an empty selection
        // still calls applySelection, with a zero-length array.
        boolean applied = applySelection(selectedObjects.toArray(newRowArray(selectedObjects.size())));
        // The use action follows the result of applySelection.
        model.updateUseEnabled(applied);
    }

    /**
     * Settings changes of the heap walker views are applied by the heap view panel.
     */
    protected void onItemChanged()
    {
    }

    protected boolean isRowMode()
    {
        return false;
    }

    /**
     * Subclasses can override this to return a typed array, which toArray fills in place when its
     * size matches.
     */
    protected Object[] newRowArray(int size) {
        return new Object[size];
    }

    @Override
    protected void afterBuild()
    {
        super.afterBuild();
        // The flat table and, when present, the tree table get the same listeners.
        addSelectionListeners(getTable());
        SelectableTreeTable tree = getTreeTable();
        if (tree != null) {
            addSelectionListeners(tree);
        }
    }

    private void addSelectionListeners(final JTable table) {
        // This panel is the selection listener, so valueChanged runs for selection changes in
        // either table.
        table.getSelectionModel().addListSelectionListener(ViewPanel.this);
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double-click triggers autoUse only when it is not on a tree expand handle and
                // lands on the table's selected row (the first selected index), so clicks on
                // handles do not trigger a use.
                if ((e.getClickCount() == 2) && isDoubleClickEnabled() &&
                        !isPointInCell(table, e.getPoint()))
                {
                    int row = table.rowAtPoint(e.getPoint());
                    if ((row > -1) && (row == table.getSelectedRow())) {
                        model.autoUse();
                    }
                }
            }
        });
        table.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    model.autoUse();
                    // The event is consumed so the table's own Enter key binding does not also
                    // run.
                    e.consume();
                }
            }
        });
    }

    private boolean isPointInCell(JTable table, Point p)
    {
        // Only a SearchableTreeTable has expand handles, and any other table reports false.
        if (!(table instanceof SearchableTreeTable)) {
            return false;
        }

        SearchableTreeTable treeTable = (SearchableTreeTable) table;
        return treeTable.isOnExpandHandle(p);
    }

    @Override
    protected M getTableModel()
    {
        return super.getTableModel();
    }

    @Override
    protected JTable getTable()
    {
        return super.getTable();
    }

    protected void onClose()
    {
    }

    protected BaseTreeView getSharedModel()
    {
        return model;
    }

    protected boolean isDoubleClickEnabled()
    {
        return true;
    }

    public void saveState(ArrayState s)
    {
        // Row mode saves expanded paths as the secondary value and selected paths as the primary
        // value; flat mode saves the selected row indices.
        if (isRowMode()) {
            s.setSecondary(getExpandedPaths());
            s.setPrimary(getSelectedPaths());
        } else {
            s.setIndices(getTable().getSelectedRows());
        }
    }

    public void restoreState(ArrayState s)
    {
        // A null state skips restoring, but update still runs.
        if (s != null) {
            if (isRowMode()) {
                restoreTreeState(s);
            } else {
                restoreTableState(s);
            }
        }
        update();
    }

    private void restoreTreeState(ArrayState s)
    {
        Rectangle r = null;
        TableSupport[] contexts = s.getPrimary();
        SelectableTreeTable tree = getTreeTable();
        tree.getSelectionModel().clearSelection();
        // With no saved selected paths, the selection stays cleared and nothing is expanded or
        // scrolled.
        if (contexts.length > 0) {
            // Paths are expanded before selecting, so that the selected nodes have rows whose
            // rectangles can be measured.
            expandPaths(s.getSecondary());
            selectPaths(contexts);
            for (TableSupport context : contexts) {
                // The column-0 rectangles are unioned: rows 2 and 5 give one rectangle spanning
                // from the top of row 2 to the bottom of row 5, and that rectangle is scrolled
                // into view.
                Rectangle r2 = tree.getCellRect(tree.getRowIndex(context.getRow()), 0, true);
                if (r == null) {
                    r = r2;
                } else {
                    r.add(r2);
                }
            }
        }
        scrollToRect(r, tree);
    }

    private void restoreTableState(ArrayState s)
    {
        Rectangle r = null;
        int[] selectedIndices = s.getIndices();
        JTable table = getTable();
        table.getSelectionModel().clearSelection();
        // Null or empty indices leave the selection cleared and r null, so no scroll happens.
        if ((selectedIndices != null) && (selectedIndices.length > 0)) {
            for (int selectedIndex : selectedIndices) {
                // Each index is added as its own one-row interval, which keeps the earlier
                // selections.
                table.getSelectionModel().addSelectionInterval(selectedIndex, selectedIndex);
                Rectangle r2 = table.getCellRect(selectedIndex, 0, true);
                if (r == null) {
                    r = r2;
                } else {
                    r.add(r2);
                }
            }
        }
        scrollToRect(r, table);
    }

    // scrolling is deferred to the event queue
    private void scrollToRect(final Rectangle r, final JTable table)
    {
        // Nothing is scheduled when no rectangle was collected.
        if (r == null) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                table.scrollRectToVisible(r);
            }
        });
    }
}
