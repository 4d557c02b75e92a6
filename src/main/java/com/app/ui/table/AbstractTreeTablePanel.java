/*
 * A list-editor panel that shows rows of type E in a tree table, with columns described by the
 * ColumnProvider array from the subclass. createWidgets builds the table and attaches a validator
 * that passes each cell change to the edited row and records whether it passed. It then calls
 * initModel, which setRows repeats so that each new row list gets a fresh model. Selection changes
 * drive updateState, which enables the edit, remove and move actions from per-row flags.
 * removeSelected, moveUp and moveDown reset sorting before changing rows and then rebuild a
 * selection. An edit-tracking mode keeps the edited row, its last validity and a stack of empty
 * columns, so a row whose edit never validated can be removed, or editing can jump to an empty
 * cell.
 */
package com.app.ui.table;

import com.ui.AppDialogs;
import com.ui.widgets.BasePanel;
import com.ui.widgets.ListEditorPanel;
import com.A.A.B.quicksearch.SearchableTreeTable;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TextFieldCellEditor;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.validation.TableValidationObject;
import com.jidesoft.validation.ValidationObject;
import com.jidesoft.validation.ValidationResult;
import com.jidesoft.validation.Validator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * E is the row type; getRowAt and castRow cast table rows to E without a check, so the model is
 * expected to hold only E rows.
 */
public abstract class AbstractTreeTablePanel<E extends EnumExpandableRow> extends ListEditorPanel implements ListSelectionListener {
	
	private static final int DEFAULT_MIN_WIDTH = 50;

	/**
	 * Shared zero spacing, used for intercell spacing when the header is hidden.
	 */
	private static final Dimension ZERO_SIZE = new Dimension(0, 0);

	static {
		// Registers the library's default cell editors and renderers once, when the class loads,
		// before any table of this panel exists.
		CellEditorManager.initDefaultEditor();
		CellRendererManager.initDefaultRenderer();
	}
	
	/**
	 * Entry i configures column i of the table's column model in configureColumns, so the model
	 * must expose at least as many columns as this array has entries.
	 */
	public abstract ColumnProvider[] getColumns();
	
	/**
	 * Called by initModel on every setRows, so an override should return a new model each time.
	 */
	protected ColumnTreeTableModel createModel() {
		return new ColumnTreeTableModel(this);
	}
	
	/**
	 * Setting a new model makes the table rebuild its columns by default, so renderers, editors
	 * and widths are applied again right after.
	 */
	protected void initModel() {
		model = createModel();
		table.setModel(model);
		configureColumns();
	}

	public boolean isRootRowVisible() {
		return false;
	}

	private TreeExpandableTable table;
	private ColumnTreeTableModel model;
	/**
	 * Result of the latest validator run; startEditing with tracking sets it to false until a
	 * value validates.
	 */
	private boolean lastValid;
	/**
	 * Row opened by a tracked startEditing; finishEditing compares it with the selected row and
	 * then clears it.
	 */
	private E editedRow;
	/**
	 * Columns right of the edited one whose value was "" when editing began, pushed in ascending
	 * order so the rightmost pops first; e.g. editing column 0 with columns 2 and 4 empty gives 4,
	 * then 2.
	 */
	private Stack<Integer> emptyColumns = new Stack<Integer>();
	
	public AbstractTreeTablePanel(Component ownerComponent) {
		super(ownerComponent);
	}

	@Override
	protected JComponent getListComponent() {
		return table;
	}
	
	public void prepareForAction() {
		table.resetSort();
	}

	/**
	 * Blocks the action while an open editor refuses to close, for example because its value
	 * failed validation.
	 */
	@Override
	protected boolean isActionAllowed() {
		if (!stopEditing()) {
			return false;
		}
		return true;
	}

	@Override
	protected void createWidgets() {
		table = new TreeExpandableTable(this);
		table.setSortable(false);
		table.getTableHeader().setReorderingAllowed(false);
		updateRowHeight();
		// With no header the grid lines and cell spacing go too, and the header collapses to zero
		// height.
		if (isHeaderHidden()) {
			table.setShowGrid(false);
			table.getTableHeader().setPreferredSize(new Dimension(0, 0));
			table.setIntercellSpacing(ZERO_SIZE);
		}
		// Each edit is checked by the row at the edited index, which gets the old value, the new
		// value, the column and this panel.
		table.addValidator(new Validator() {

			// Suppresses a second message box when validation runs again before the queued
			// runnable below resets the flag.
			boolean errorShown;

			public ValidationResult validating(ValidationObject validationObject) {
				TableValidationObject tbo = (TableValidationObject) validationObject;
				ValidationResult result = getRowAt(tbo.getRow()).validateAt(tbo.getOldValue(), tbo.getNewValue(), tbo.getColumn(), AbstractTreeTablePanel.this);
				if (!result.isValid() && result.getMessage() != null && !errorShown) {
					// The editor component is kept so focus can go back to it after the message;
					// other editor types get no refocus.
					final Component editor;
					final TableCellEditor cellEditor = table.getCellEditor();
					if (cellEditor instanceof DefaultCellEditor) {
						editor = ((DefaultCellEditor) cellEditor).getComponent();
					} else if (cellEditor instanceof TextFieldCellEditor) {
						editor = ((TextFieldCellEditor) cellEditor).getTextField();
					} else {
						editor = null;
					}
					
					Component ownerComponent = getOwnerComponent();
					if (ownerComponent instanceof BasePanel) {
						((BasePanel) ownerComponent).attach();
					}
					AppDialogs.getInstance().showMessage(AbstractTreeTablePanel.this, result.getMessage(), 2);

					errorShown = true;
					
					// Show error only once, and give the focus back to the editor
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							errorShown = false;
							if (editor != null) {
								editor.requestFocus();
							}
						}
					});
				}
				// Recorded on every run, passing or failing, even when no message was shown.
				lastValid = result.isValid();
				return result;
			}
		});
		initModel();

		super.createWidgets();
	}

	/**
	 * The height is the larger of a one-line label and getDefaultRowHeight: a label of 16 gives
	 * 18, a label of 22 under a large font gives 22.
	 */
	protected void updateRowHeight() {
		// Minimum height that fits a line of label text
		int min = new JLabel(" ").getPreferredSize().height;
		table.setRowHeight(Math.max(min, getDefaultRowHeight()));
	}

	protected boolean isHeaderHidden() {
		return false;
	}

	protected int getDefaultRowHeight() {
		return 18;
	}

	/**
	 * Discards the pending value without running the validator.
	 */
	public void cancelEditing() {
		final CellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}
	}

	/**
	 * Stops any ongoing editing operation.
	 * @return true if there was no editing in place, or the editor managed to be closed. False if editing cannot be stopped.
	 */
	public boolean stopEditing() {
		final CellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null) {
			// stopCellEditing can leave the editor open when validation rejects the value, so
			// whether the table still has an editor decides the result.
			cellEditor.stopCellEditing();
			return table.getCellEditor() == null;
		}
		return true;
	}

	/**
	 * Both selection bounds are -1 when nothing is selected.
	 */
	protected int getMaxSelectedIndex() {
		return table.getSelectionModel().getMaxSelectionIndex();
	}

	protected int getMinSelectedIndex() {
		return table.getSelectionModel().getMinSelectionIndex();
	}

	/**
	 * Renderer and editor instances are created fresh per column; the minimum width is the larger
	 * of the panel minimum and the definition's, so a definition minimum of 0 becomes 50 and one
	 * of 80 stays 80.
	 */
	protected void configureColumns() {
		final TableColumnModel tcm = table.getColumnModel();
		final ColumnProvider[] columns = getColumns();
		for (int i=0; i<columns.length; i++) {
			ColumnDefinition columnDefinition = columns[i].getColumnDefinition();
			final TableColumn column = tcm.getColumn(i);
			column.setCellRenderer(createInstance(columnDefinition.getRendererClass()));
			column.setCellEditor(createInstance(columnDefinition.getEditorClass()));
			column.setPreferredWidth(columnDefinition.getPreferredWidth());
			column.setMaxWidth(columnDefinition.getMaxWidth());
			column.setMinWidth(Math.max(getMinColumnWidth(), columnDefinition.getMinWidth()));
		}
	}
	
	protected int getMinColumnWidth() {
		return DEFAULT_MIN_WIDTH;
	}

	/**
	 * Uses the public no-argument constructor; any failure becomes an unchecked exception. A null
	 * class gives null, which leaves the column on the table's type-based default renderer or
	 * editor.
	 */
	protected <T> T createInstance(Class<T> cls) {
		if (cls == null) {
			return null;
		}
		try {
			return cls.newInstance();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		// Registers this panel with the table's selection model as a selection listener.
		table.getSelectionModel().addListSelectionListener(this);
	}

	protected TreeExpandableTable getTable() {
		return table;
	}

	protected ColumnTreeTableModel getModel() {
		return model;
	}

	/**
	 * Every call builds a new model and column setup before loading rows, then refreshes the
	 * action states.
	 */
	public void setRows(List<? extends E> rows) {
		initModel();
		model.setOriginalRows(rows);
		updateState();
	}

	/**
	 * Returns a copy of the root's direct children only; nested rows are not listed, and a root
	 * with no child list gives an empty list.
	 */
	public List<E> getRows() {
		final List children = getRootRow().getChildren();
		return children == null ? new ArrayList<E>() : new ArrayList<E>(children);
	}

	protected ExpandableRow getRootRow() {
		return (ExpandableRow) model.getRoot();
	}

	public ColumnTreeTableModel getTreeModel() {
		return model;
	}
	
	public void selectRow(E row) {
		selectRow(row, true);
	}

	/**
	 * A row index of -1 means the row is not shown in the table, so no scrolling happens.
	 */
	public void selectRow(E row, boolean spreadParents) {
		table.selectRow(row, spreadParents);
		final int r = table.getRowIndex(row);
		if (r > -1) {
			final Rectangle cellRect = table.getCellRect(r, 0, true);
			table.scrollRectToVisible(cellRect);
		}
	}

	
	protected void addRow(E row) {
		insertRow(row, -1);
	}

	/**
	 * Inserts only at top level under the root; -1 or an index equal to the child count appends,
	 * and the new row becomes selected.
	 */
	protected void insertRow(E row, int atIndex) {
		final ExpandableRow root = (ExpandableRow) getTreeModel().getRoot();
		if (atIndex == -1 || atIndex == root.getChildrenCount()) {
			model.addRow(root, row);
		}
		else {
			// Insert the row at the requested index
			model.addRow(root, atIndex, row);
		}
		table.setSelectedRow(row);
	}

	public int[] getSelectedRows() {
		return table.getSelectedRows();
	}

	@Override
	protected void updateState() {
		int[] rows = table.getSelectedRows();
		
		// Edit needs exactly one selected row whose isResizable flag is set.
		if (hasEditButton()) {
			// Let the editing be available only if there is a single selected, editable row
			boolean editable = rows.length == 1 && getRowAt(rows[0]).isResizable();

			getEditButton().setEnabled(editable);
			getEditMenuItem().setEnabled(editable);
		}

		if (hasRemoveButton()) {
			// Remove is enabled when at least one selected row reports isRowVisible.
			final boolean removeEnabled = anySelectedDeletable(rows);
			getRemoveButton().setEnabled(removeEnabled);
			getRemoveMenuItem().setEnabled(removeEnabled);
		}

		if (hasMoveButtons()) {
			// The && chains stop when movable is false, so rows[0] is only read after these checks
			// pass. Up needs an editable previous sibling of the first row, down an editable next
			// sibling of the last; rows at child indexes 0 and 1 of three children disable up and
			// enable down only if child 2 is editable.
			boolean movable = isContiguous(rows) && allSameParent(rows) && allSelectedMovable(rows);
			boolean enabled = movable && getChildIndexAt(rows[0]) > 0 && ((EnumExpandableRow) getRowAt(rows[0]).getPreviousSibling()).isEditableRow();
			boolean enabled2 = movable && getChildIndexAt(rows[rows.length - 1]) < getSiblingCount(rows[rows.length - 1]) - 1 && ((EnumExpandableRow) getRowAt(rows[rows.length - 1]).getNextSibling()).isEditableRow();
			getMoveUpButton().setEnabled(enabled);
			getMoveUpMenuItem().setEnabled(enabled);
			getMoveDownButton().setEnabled(enabled2);
			getMoveDownMenuItem().setEnabled(enabled2);
		}
	}

	/**
	 * An empty selection gives false.
	 */
	protected boolean anySelectedDeletable(int[] rows) {
		boolean somethingCanBeRemoved = false;
		for (int row : rows) {
			if (getRowAt(row).isRowVisible()) {
				somethingCanBeRemoved = true;
				break;
			}
		}
		return somethingCanBeRemoved;
	}

	/**
	 * Vacuously true for an empty selection.
	 */
	protected boolean allSelectedMovable(int[] rows) {
		for (int r : rows) {
			if (!getRowAt(r).isEditableRow()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parents are compared by identity; an empty or single-row selection is true.
	 */
	private boolean allSameParent(int[] rows) {
		Expandable parent = null;
		for (int row : rows) {
			final Expandable actParent = getRowAt(row).getParent();
			if (parent != null && (parent != actParent)) return false;
			parent = actParent;
		}
		return true;
	}

	public E getRowAt(int row) {
		return (E) table.getRowAt(row);
	}
	
	protected E castRow(Row row) {
		return (E) row;
	}

	private int getSiblingCount(int row) {
		return getRowAt(row).getParent().getChildrenCount();
	}

	private int getChildIndexAt(int row) {
		final Row r = getRowAt(row);
		final Expandable parent = r.getParent();
		return parent.getChildIndex(r);
	}

	/**
	 * A click on an unselected row first closes any editor, then selects only that row; a click on
	 * a selected row keeps the whole selection. If the editor will not close, the selection stays
	 * as it was and the result is false.
	 */
	@Override
	protected boolean isOverItem(Point p) {
		int rowAtPoint = table.rowAtPoint(p);
		if (rowAtPoint == -1) {
			return false;
		}
		else {
			if (!table.getSelectionModel().isSelectedIndex(rowAtPoint)) {
				if (!stopEditing()) {
					return false;
				}
				table.getSelectionModel().setSelectionInterval(rowAtPoint, rowAtPoint);
			}
			return true;
		}
	}

	@Override
	protected void removeSelected() {
		prepareForAction();
		final int[] selectedRows = table.getSelectedRows();

		final int number = selectedRows.length;
		if (number == 0) return;
		final boolean removeConfirmed = confirmDelete(number > 1);
		if (!removeConfirmed) return;

		// For each ancestor, nearest first, stores what its getChildIndex returns for the first
		// selected row; the insertion order of the map sets the search order below.
		LinkedHashMap<ExpandableRow, Integer> positions = new LinkedHashMap<ExpandableRow, Integer>();
		final EnumExpandableRow selected = getRowAt(selectedRows[0]);
		ExpandableRow row = (ExpandableRow) selected;
		while ((row = (ExpandableRow) row.getParent()) != null) {
			// Save the position of the selected node in each ancestor
			positions.put(row, row.getChildIndex(selected));
		}

		// Rows are removed from last to first so the view indexes still to be read stay valid;
		// rows that are not visible remain.
		for (int i = number - 1; i >= 0; i--) {
			final EnumExpandableRow r = getRowAt(selectedRows[i]);
			if (r.isRowVisible()) {
				model.removeRow(r);
			}
		}

		// Find a good new selection
		for (Map.Entry<ExpandableRow, Integer> entry : positions.entrySet()) {
			// The first ancestor still in the tree, or the root, decides the new selection;
			// ancestors removed with the selection are skipped. With two children left and a
			// stored index of 2, child 1 is selected.
			ExpandableRow fakeRoot = entry.getKey();
			if (fakeRoot.getParent() != null || fakeRoot == getRootRow()) {
				final Row newSelectedRow;
				if (fakeRoot.getChildrenCount() == 0) {
					if (fakeRoot == getRootRow()) {
						// Nothing to select, everything was removed
						newSelectedRow = null;
					}
					else {
						// New selected is the new leaf
						newSelectedRow = fakeRoot;
					}
				}
				else {
					// New selection is the same index of selected items, but within limits
					newSelectedRow = (Row) fakeRoot.getChildAt(Math.min(entry.getValue(), fakeRoot.getChildrenCount() - 1));
				}

				table.setSelectedRow(newSelectedRow);
				break;
			}
		}

		onItemsChanged();
	}

	@Override
	protected void moveUp() {
		// Selected rows are handled top to bottom here, while moveDown goes bottom to top; each
		// moved row is reselected at its new index.
		prepareForAction();
		// Keep the lead selection on the same row after moving.
		final EnumExpandableRow leadRow = getRowAt(table.getSelectionModel().getLeadSelectionIndex());
		final int[] selectedRows = table.getSelectedRows();
		table.clearSelection();
		int index;
		for (int r : selectedRows) {
			final EnumExpandableRow row = getRowAt(r);
			final Expandable parent = row.getParent();
			// Rows below a parent that is not sortable stay in place.
			if (parent == getRootRow() || ((EnumExpandableRow) parent).isSortable()) {
				model.moveUpRow(row);
				index = table.getRowIndex(row);
				table.getSelectionModel().addSelectionInterval(index, index);
			}
		}
		// The lead goes back to the same row object at its new index.
		table.getSelectionModel().setLeadSelectionIndex(table.getRowIndex(leadRow));
		onItemsChanged();
	}

	@Override
	protected void moveDown() {
		prepareForAction();
		// Keep the lead selection on the same row after moving.
		final EnumExpandableRow leadRow = getRowAt(table.getSelectionModel().getLeadSelectionIndex());
		final int[] selectedRows = table.getSelectedRows();
		table.clearSelection();
		int index;
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			final EnumExpandableRow row = getRowAt(selectedRows[i]);
			final Expandable parent = row.getParent();
			// Rows below a parent that is not sortable stay in place.
			if (parent == getRootRow() || ((EnumExpandableRow) parent).isSortable()) {
				model.moveDownRow(row);
				index = table.getRowIndex(row);
				table.getSelectionModel().addSelectionInterval(index, index);
			}
		}
		table.getSelectionModel().setLeadSelectionIndex(table.getRowIndex(leadRow));
		onItemsChanged();
	}

	@Override
	protected void styleScrollPane(JScrollPane scrollPane) {
		super.styleScrollPane(scrollPane);

		// Match the viewport background to the table background
		scrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
	}

	public void onRowChanged(int row) {
	}

	/**
	 * Removes visible selected rows by view index from bottom to top; the row chosen for selection
	 * comes from the last one removed, the topmost, and is its previous sibling, or its parent
	 * when it has none and its level is above 0.
	 */
	protected void removeSelectedRows() {
		int[] rows = getSelectedRows();
		final TreeTableModel model = getTreeModel();
		EnumExpandableRow selected = null;
		for (int i=rows.length-1; i>=0; i--) {
			EnumExpandableRow r = (EnumExpandableRow) getTable().getRowAt(rows[i]);
			if (r.isRowVisible()) {
				selected = (EnumExpandableRow) r.getPreviousSibling();
				if (selected == null && r.getLevel() > 0) {
					selected = (EnumExpandableRow) r.getParent();
				}
				model.removeRow(rows[i]);
			}
		}
		if (selected != null) {
			selectRow(castRow(selected));
		}
	}

	public void requestTableFocus() {
		table.requestFocus();
	}

	/**
	 * Capability hooks with fixed defaults here; subclasses override them.
	 */
	public boolean canInsertRows() {
		return true;
	}

	public boolean canCopyRows() {
		return false;
	}

	public boolean canMoveRows() {
		return false;
	}
	
	public SearchableTreeTable.SearchColumn[] getOptions() {
		return new SearchableTreeTable.SearchColumn[0];
	}

	public String getColumnTooltip(int columnIndex) {
		return null;
	}
	
	/**
	 * Opens the editor on the row's current view index and focuses a text-field editor. With
	 * tracking, lastValid is false until the validator passes, so finishEditing can remove the
	 * row. With handleEmptyCells, columns after col whose value is "" are stacked for
	 * editNextEmptyCell.
	 */
	protected void startEditing(E row, int col, boolean trackLastEdit, boolean handleEmptyCells) {
		emptyColumns.clear();
		int rowIndex = getTable().getRowIndex(row);
		getTable().editCellAt(rowIndex, col);
		TableCellEditor editor = getTable().getCellEditor();
		if (editor instanceof TextFieldCellEditor) {
			((TextFieldCellEditor) editor).getTextField().requestFocus();
		}
		
		if (trackLastEdit) {
			setEditedRow(row);
			setLastValid(false);
		}
		
		if (handleEmptyCells) {
			ColumnProvider[] cols = getColumns();
			for (int i=col+1; i<cols.length; i++) {
				if ("".equals(row.getValueAt(i))) {
					emptyColumns.push(i);
				}
			}
		}
	}
	
	/**
	 * Goes through startEditing with both flags off, which also clears the empty-column stack.
	 */
	protected void editCell(E row, int col) {
		startEditing(row, col, false, false);
	}

	protected void finishEditing() {
		// Removes the row only if the last validation failed and the single selected row is still
		// the edited one; editedRow is cleared in every case.
		if (!lastValid) {
			if (table.getSelectedRowCount() == 1) {
				if (table.getRowAt(table.getSelectedRow()) == editedRow) {
					removeSelectedRows();
					emptyColumns.clear();
				}
			}
		}
		editedRow = null;
	}
	
	protected void setLastValid(boolean lastValid) {
		this.lastValid = lastValid;
	}
	
	protected void setEditedRow(E editedRow) {
		this.editedRow = editedRow;
	}

	/**
	 * After a failed validation the pending columns are dropped; otherwise the rightmost pending
	 * empty column of the selected row is edited.
	 */
	public void editNextEmptyCell() {
		if (!lastValid) {
			emptyColumns.clear();
			return;
		}
		
		if (emptyColumns.isEmpty()) {
			return;
		}
		
		int pop = emptyColumns.pop();
		editCell(castRow(table.getRowAt(table.getSelectedRow())), pop);
	}
}
