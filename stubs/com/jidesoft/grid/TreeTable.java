/*
 * Stands in for JIDE Grids' TreeTable (commercial, served by no registry), on plain Swing: a JTable over a
 * TreeTableModel whose expandable column shows each row indented by its level with an expand/collapse handle.
 * A press on the handle (or a double click on the row) expands or collapses it. Editors come from the
 * CellEditorManager by the row's cell class and editor context, cell styles from a StyleModel, column spans
 * from a SpanModel; validators may keep an edit open.
 */
package com.jidesoft.grid;

import com.jidesoft.validation.TableValidationObject;
import com.jidesoft.validation.ValidationResult;
import com.jidesoft.validation.Validator;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public class TreeTable extends JTable {
    private int expandableColumn = 0;
    private boolean showsRootHandles = true;
    private Icon expandedIcon;
    private Icon collapsedIcon;
    private int indent = 10;
    private boolean sortable = true;
    private boolean doubleClickEnabled = true;
    private boolean selectRowWhenToggling;
    private final List<Validator> validators = new ArrayList<Validator>();
    private TableCellRenderer treeCellRenderer;

    public TreeTable() {
        super();
        installMouseHandler();
    }

    public TreeTable(TableModel model) {
        super(model);
        installMouseHandler();
    }

    private void installMouseHandler() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                handleMouseEvent(e);
            }

            public void mouseReleased(MouseEvent e) {
                handleMouseEvent(e);
            }

            public void mouseClicked(MouseEvent e) {
                handleMouseEvent(e);
            }
        });
    }

    /** A press on a handle toggles its row; so does a double click on a row whose cell can't be edited. */
    protected void handleMouseEvent(MouseEvent e) {
        if (e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)) return;
        Point p = e.getPoint();
        int row = rowAtPoint(p);
        int column = columnAtPoint(p);
        if (row < 0 || column < 0) return;
        Row target = getRowAt(row);
        if (!(target instanceof ExpandableRow) || !((ExpandableRow) target).hasChildren()) return;
        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 1 && isOnHandle(row, column, p)) {
            if (toggleRow(target)) {
                if (isSelectRowWhenToggling()) changeSelection(getRowIndex(target), column, false, false);
                e.consume();
            }
        } else if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2 && doubleClickEnabled
                && !isCellEditable(row, column) && !isOnHandle(row, column, p)) {
            if (toggleRow(target)) e.consume();
        }
    }

    private boolean isOnHandle(int row, int column, Point p) {
        if (expandableColumn < 0 || convertColumnIndexToModel(column) != expandableColumn) return false;
        Component c = prepareRenderer(getCellRenderer(row, column), row, column);
        if (!(c instanceof TreeExpandablePanel)) return false;
        Rectangle cell = getCellRect(row, column, false);
        int indentation = ((TreeExpandablePanel) c).getIndentation();
        int x = getComponentOrientation().isLeftToRight() ? p.x - cell.x : cell.x + cell.width - p.x;
        return x >= indentation - TreeExpandablePanel.HANDLE_WIDTH && x < indentation;
    }

    public TreeTableModel<?> getTreeTableModel() {
        TableModel model = getModel();
        return model instanceof TreeTableModel ? (TreeTableModel<?>) model : null;
    }

    public Row getRowAt(int rowIndex) {
        TreeTableModel<?> model = getTreeTableModel();
        return model == null ? null : model.getRowAt(rowIndex);
    }

    public int getRowIndex(Row row) {
        TreeTableModel<?> model = getTreeTableModel();
        return model == null ? -1 : model.getRowIndex(row);
    }

    public void expandRow(int rowIndex, boolean expand) {
        Row row = getRowAt(rowIndex);
        if (row instanceof ExpandableRow) setExpanded((ExpandableRow) row, expand);
    }

    /** Expands a collapsed row or collapses an expanded one; false when the row has nothing to show. */
    public boolean toggleRow(Row row) {
        if (!(row instanceof ExpandableRow)) return false;
        ExpandableRow expandable = (ExpandableRow) row;
        if (!expandable.isExpandable() || !expandable.hasChildren()) return false;
        setExpanded(expandable, !expandable.isExpanded());
        return true;
    }

    private void setExpanded(ExpandableRow row, boolean expand) {
        TreeTableModel<?> model = getTreeTableModel();
        if (model == null || row.isExpanded() == expand) return;
        model.expandRow(row, expand);
        fireExpansion(row, expand);
    }

    private void fireExpansion(Row row, boolean expanded) {
        LinkedList<Object> path = new LinkedList<Object>();
        for (Node n = row; n != null; n = n.getParent()) path.addFirst(n);
        TreeExpansionEvent event = new TreeExpansionEvent(this, new TreePath(path.toArray()));
        for (TreeExpansionListener listener : listenerList.getListeners(TreeExpansionListener.class)) {
            if (expanded) listener.treeExpanded(event);
            else listener.treeCollapsed(event);
        }
    }

    public void addTreeExpansionListener(TreeExpansionListener listener) {
        listenerList.add(TreeExpansionListener.class, listener);
    }

    public void removeTreeExpansionListener(TreeExpansionListener listener) {
        listenerList.remove(TreeExpansionListener.class, listener);
    }

    /** Selects the row, expanding its collapsed ancestors first; null clears the selection. */
    public void setSelectedRow(Row row) {
        if (row == null) {
            clearSelection();
            return;
        }
        TreeTableModel<?> model = getTreeTableModel();
        if (model == null) return;
        if (model.getRowIndex(row) < 0) {
            for (Expandable parent = row.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ExpandableRow && !parent.isExpanded()) model.expandRow((ExpandableRow) parent, true);
            }
        }
        int index = model.getRowIndex(row);
        if (index < 0) return;
        getSelectionModel().setSelectionInterval(index, index);
        scrollRectToVisible(getCellRect(index, 0, true));
    }

    protected TableCellRenderer createCellRenderer() {
        return new TreeTableCellRenderer();
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer renderer = getContextRenderer(row, column);
        if (expandableColumn < 0 || convertColumnIndexToModel(column) != expandableColumn || getTreeTableModel() == null) {
            return renderer;
        }
        if (treeCellRenderer == null) treeCellRenderer = createCellRenderer();
        if (treeCellRenderer instanceof TreeTableCellRenderer) {
            ((TreeTableCellRenderer) treeCellRenderer).setActualCellRenderer(renderer);
        }
        return treeCellRenderer;
    }

    /** The column's own renderer, else the registered one for the row's cell class and context, else JTable's. */
    private TableCellRenderer getContextRenderer(int row, int column) {
        TableColumn tableColumn = getColumnModel().getColumn(column);
        if (tableColumn.getCellRenderer() != null) return tableColumn.getCellRenderer();
        int modelColumn = convertColumnIndexToModel(column);
        Row r = getRowAt(row);
        Class<?> type = r == null ? null : r.getCellClassAt(modelColumn);
        if (type == null) type = getModel().getColumnClass(modelColumn);
        TableCellRenderer registered = CellRendererManager.getRenderer(type, r == null ? null : r.getEditorContextAt(modelColumn));
        return registered != null ? registered : super.getCellRenderer(row, column);
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        TableModel model = getModel();
        if (model instanceof StyleModel && ((StyleModel) model).isCellStyleOn()) {
            CellStyle style = ((StyleModel) model).getCellStyleAt(row, convertColumnIndexToModel(column));
            Component target = c instanceof TreeExpandablePanel ? ((TreeExpandablePanel) c).getActualRenderer() : c;
            if (style != null && target != null) {
                if (style.getFontStyle() != -1 && target.getFont() != null) {
                    target.setFont(target.getFont().deriveFont(style.getFontStyle()));
                }
                boolean selected = isCellSelected(row, column);
                if (!selected && style.getForeground() != null) target.setForeground(style.getForeground());
                if (!selected && style.getBackground() != null) {
                    target.setBackground(style.getBackground());
                    c.setBackground(style.getBackground());
                }
            }
        }
        return c;
    }

    /** The column's own editor, else the registered one for the row's cell class and editor context. */
    public TableCellEditor getCellEditor(int row, int column) {
        TableColumn tableColumn = getColumnModel().getColumn(column);
        if (tableColumn.getCellEditor() != null) return tableColumn.getCellEditor();
        int modelColumn = convertColumnIndexToModel(column);
        Row r = getRowAt(row);
        Class<?> type = r == null ? null : r.getCellClassAt(modelColumn);
        if (type == null) type = getModel().getColumnClass(modelColumn);
        CellEditor editor = CellEditorManager.getEditor(type, r == null ? null : r.getEditorContextAt(modelColumn));
        if (editor instanceof TableCellEditor) return (TableCellEditor) editor;
        return super.getCellEditor(row, column);
    }

    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    public void removeValidator(Validator validator) {
        validators.remove(validator);
    }

    /** Asks the validators first: a refused value keeps the editor open and throws EditingNotStoppedException. */
    public void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        if (editor != null && !validators.isEmpty()) {
            int row = getEditingRow();
            int column = getEditingColumn();
            Object newValue = editor.getCellEditorValue();
            Object oldValue = getValueAt(row, column);
            for (Validator validator : new ArrayList<Validator>(validators)) {
                ValidationResult result = validator.validating(
                        new TableValidationObject(this, oldValue, newValue, row, convertColumnIndexToModel(column)));
                if (result != null && !result.isValid()) {
                    throw new EditingNotStoppedException(result.getMessage());
                }
            }
        }
        super.editingStopped(e);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        TableModel model = getModel();
        if (model instanceof SpanModel && ((SpanModel) model).isCellSpanOn()) paintSpans(g, (SpanModel) model);
    }

    /** Paints each spanning cell over the cells it covers. */
    private void paintSpans(Graphics g, SpanModel model) {
        Rectangle clip = g.getClipBounds();
        if (clip == null || getRowCount() == 0) return;
        int first = rowAtPoint(new Point(0, clip.y));
        int last = rowAtPoint(new Point(0, clip.y + clip.height - 1));
        if (first < 0) first = 0;
        if (last < 0) last = getRowCount() - 1;
        for (int row = first; row <= last; row++) {
            for (int column = 0; column < getColumnCount(); column++) {
                int modelColumn = convertColumnIndexToModel(column);
                CellSpan span = model.getCellSpanAt(row, modelColumn);
                // Only column spans are painted here, and any row span is ignored. JIDE's CellSpan
                // can also cover several rows.
                if (span == null || span.getColumn() != modelColumn || span.getColumnSpan() <= 1) continue;
                Rectangle bounds = getCellRect(row, column, false);
                for (int c = modelColumn + 1; c < modelColumn + span.getColumnSpan() && c < getModel().getColumnCount(); c++) {
                    int viewColumn = convertColumnIndexToView(c);
                    if (viewColumn >= 0) bounds = bounds.union(getCellRect(row, viewColumn, false));
                }
                if (isEditing() && getEditingRow() == row) continue;
                Component component = prepareRenderer(getCellRenderer(row, column), row, column);
                g.setColor(component.getBackground() != null ? component.getBackground() : getBackground());
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                SwingUtilities.paintComponent(g, component, this, bounds);
            }
        }
    }

    public int getExpandableColumn() {
        return expandableColumn;
    }

    public void setExpandableColumn(int expandableColumn) {
        this.expandableColumn = expandableColumn;
        repaint();
    }

    public int getExpandableColumnViewIndex() {
        return expandableColumn < 0 ? -1 : convertColumnIndexToView(expandableColumn);
    }

    public boolean getShowsRootHandles() {
        return showsRootHandles;
    }

    public void setShowsRootHandles(boolean showsRootHandles) {
        this.showsRootHandles = showsRootHandles;
        repaint();
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
        repaint();
    }

    public Icon getExpandedIcon() {
        return expandedIcon != null ? expandedIcon : UIManager.getIcon("Tree.expandedIcon");
    }

    public void setExpandedIcon(Icon expandedIcon) {
        this.expandedIcon = expandedIcon;
    }

    public Icon getCollapsedIcon() {
        return collapsedIcon != null ? collapsedIcon : UIManager.getIcon("Tree.collapsedIcon");
    }

    public void setCollapsedIcon(Icon collapsedIcon) {
        this.collapsedIcon = collapsedIcon;
    }

    public boolean isSortable() {
        return sortable;
    }

    /**
     * Here the flag is only stored, and nothing sorts the rows. JIDE's TreeTable is a sortable
     * table and sorts its rows when this is on.
     */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public boolean isDoubleClickEnabled() {
        return doubleClickEnabled;
    }

    public void setDoubleClickEnabled(boolean doubleClickEnabled) {
        this.doubleClickEnabled = doubleClickEnabled;
    }

    public boolean isSelectRowWhenToggling() {
        return selectRowWhenToggling;
    }

    public void setSelectRowWhenToggling(boolean selectRowWhenToggling) {
        this.selectRowWhenToggling = selectRowWhenToggling;
    }
}
