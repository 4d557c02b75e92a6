/*
 * A tree that also acts as a table: a hidden JTable shares the tree's column model, and its header
 * is shown above the tree while the CompositeTreeCellRenderer draws each row to match the column
 * widths. Setup runs in order: initColumns builds the subclass's column model and puts a
 * fixed-width column at view index 0 for indent and icon; initTable creates the table, the
 * composite renderer and the header's parent; initListeners keeps the header and rows in step with
 * the viewport and with column resizes. suppressSync stops the margin listener from acting while
 * the table is adding or removing a column.
 */
package com.app.ui.swing.treetable;

import com.ui.platform.Platform;
import com.app.ui.swing.hover.AbstractCellHoverHandler;
import com.A.A.B.quicksearch.BaseTree;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public abstract class TreeTable2 extends BaseTree {
    private boolean widthApplied = false;

    private TableColumnModel columnModel;
    private JTable table;
    private CompositeTreeCellRenderer renderer;

    /**
     * True only while the table is adding or removing a column. During that time the column margin
     * listener does nothing.
     */
    private boolean suppressSync;

    public TreeTable2(TreeModel newModel) {
        this(newModel, true);
    }

    /**
     * When needToInit is false, the subclass must call initComponents itself; until then, getTable
     * and getRenderer return null.
     */
    protected TreeTable2(TreeModel newModel, boolean needToInit) {
        super(newModel);

        if (Platform.isSmoothScrollingUnsupported())
            setSmoothScrolling(false);

        if (needToInit)
            initComponents();
    }

    protected void initComponents() {
        initColumns();
        initTable();
        initListeners();
    }

    @Override
    protected AbstractCellHoverHandler createHoverHandler() {
        return new HoverColumnOverlay(this);
    }

    public JTable getTable() {
        return table;
    }

    public CompositeTreeCellRenderer getRenderer() {
        return renderer;
    }

    abstract protected TableColumnModel createColumnModel();

    protected TreeCellRenderer createTreeCellRenderer() {
        return new DefaultTreeCellRenderer();
    }

    protected CompositeTreeCellRenderer createRenderer(TreeTable2 treeTable, TreeCellRenderer cellRenderer) {
        return new CompositeTreeCellRenderer(treeTable, cellRenderer);
    }

    protected void initColumns() {
        columnModel = createColumnModel();

        // Model index -1 ties this column to no model column. It is the space the tree uses for
        // indent, handle and node icon.
        TableColumn column = new TableColumn(-1);

        // compute the node icon width which includes the indent, node icon and the gap between the expanded collapsed handle
        Integer left = (Integer) UIManager.get("Tree.leftChildIndent");
        Integer right = (Integer) UIManager.get("Tree.rightChildIndent");
        javax.swing.Icon leafIcon = UIManager.getIcon("Tree.leafIcon");
        // With the fallbacks and a 16-pixel leaf icon, the width is 3 + 7 + 13 + 16 = 39.
        int width = 3 + (left == null ? 7 : left.intValue()) + (right == null ? 13 : right.intValue()) + (leafIcon == null ? 0 : leafIcon.getIconWidth());

        column.setWidth(width);
        column.setMaxWidth(width);
        column.setMinWidth(width);
        column.setResizable(false);
        column.setIdentifier(column);
        columnModel.addColumn(column);

        // Moving this column to view index 0 is what lets the renderer start its loop at 1 and the
        // hover overlay use hoverColumn - 1.
        columnModel.moveColumn(columnModel.getColumnIndex(column), 0);
    }

    protected void initTable() {
        table = new JTable() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
                // Structural column changes run with suppressSync set. The layout and row repaint
                // then happen once, in setAdjusting(false), rather than on each margin event.
                setAdjusting(true);
                super.columnAdded(e);
                setAdjusting(false);
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                setAdjusting(true);
                super.columnRemoved(e);
                setAdjusting(false);
            }

            @Override
            protected void resizeAndRepaint() {
                if (isShowing())
                    super.resizeAndRepaint();
            }
        };;

        // to make the table component access the structure of this tree table
        Container fakeContainer = new JComponent() {
            @Override
            public Container getParent() {
                // Ancestor lookups made from the table reach this tree.
                return TreeTable2.this;
            }

            @Override
            public boolean isValidateRoot() {
                // As a validate root, this container stops the table's revalidation from going
                // past it.
                return true;
            }
        };


        table.setColumnModel(columnModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Reordering stays off, so the fixed column stays at view index 0 and the renderer's child
        // order keeps matching the columns.
        table.getTableHeader().setReorderingAllowed(false);

        setShowsRootHandles(true);
        // With the root hidden, top-level rows are at level 1, which the renderer's indent
        // correction and the hover overlay's path count of 2 both rely on.
        setRootVisible(false);

        // The renderer is created only after the table exists, because its constructor reads
        // getTable() and builds from the column model.
        renderer = createRenderer(this, createTreeCellRenderer());
        setCellRenderer(renderer);

        // Calling addNotify first means adding the table also sends it addNotify, as if it sat in
        // a displayed hierarchy.
        fakeContainer.addNotify();
        fakeContainer.add(table);

        repaintRows();
    }

    protected void initListeners() {
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Once the tree is placed in a viewport, the table header becomes that scroll
                // pane's column header. The viewport's parent must be a JScrollPane.
                if (0 != (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) && e.getChangedParent() instanceof JViewport) {
                    syncHeader((JViewport) e.getChangedParent());
                }
            }
        });


        columnModel.addColumnModelListener(new TableColumnModelListener() {

            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
                if (suppressSync)
                    return;
                // After a column resize, the table is sized to the total column width and the rows
                // are re-measured, so the renderer picks up the new widths.
                table.setSize(table.getColumnModel().getTotalColumnWidth(), getHeight());
                revalidate();
                repaintRows();
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // This runs once, on the first call made when the parent has a width; getParent() must not
        // be null.
        if (!widthApplied && getParent().getWidth() > 0) {
            widthApplied = true;

            // assuming the scrollbar will be visible
            int w = getParent().getWidth() - new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width;

            table.setSize(w, getParent().getHeight());

            JTableHeader header = table.getTableHeader();
            Dimension size = header.getPreferredSize();
            size.width = w;
            header.setPreferredSize(size);
            header.setSize(size);

            // Switching briefly to AUTO_RESIZE_LAST_COLUMN for this one layout lets the last
            // column take up the leftover width; after that, columns keep their own widths.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            table.doLayout();
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        Dimension size = super.getPreferredSize();
        // Keeps the tree at least as wide as all its columns, and makes the header's preferred
        // width match.
        size.width = Math.max(size.width, table.getColumnModel().getTotalColumnWidth());

        JTableHeader header = table.getTableHeader();
        header.setPreferredSize(new Dimension(size.width, header.getPreferredSize().height));
        return size;
    }

    private void repaintRows() {
        // Otherwise the model must be a DefaultTreeModel. Firing nodesChanged for every child of
        // the root makes the tree re-measure the top-level rows; a root with no children gives an
        // empty array.
        if (isLargeModel())
            repaint();
        else {
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            TreeNode root = (TreeNode) model.getRoot();
            int[] rows = new int[root.getChildCount()];
            for (int i = 0; i < rows.length; i++)
                rows[i] = i;

            model.nodesChanged(root, rows);
        }
    }

    private void syncHeader(JViewport viewport) {
        ((JScrollPane) viewport.getParent()).setColumnHeaderView(table.getTableHeader());
    }

    private void setAdjusting(boolean adjusting) {
        if (!adjusting) {
            table.doLayout();
            repaintRows();
        }

        // The flag is cleared only after the layout and repaint, so margin events fired by
        // doLayout are still ignored.
        suppressSync = adjusting;
    }
}
