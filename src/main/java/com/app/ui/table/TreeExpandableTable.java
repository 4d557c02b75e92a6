/*
 * Searchable tree table configured by an AbstractTreeTablePanel, which it also notifies about
 * editing. The constructor picks a selection model that checks isSelectionLocked and makes
 * expansion cancel editing. When the header is hidden, it also disables column-wise cell
 * navigation and maps Home and End to row selection. The editor overrides report back to the
 * panel: starting an edit resets its validity flag, stopping moves on to the next empty cell,
 * removing finishes editing, and closing an editor reports the row that was edited.
 */
package com.app.ui.table;

import com.A.A.B.quicksearch.SearchableTreeTable;
import com.ui.widgets.LafUtils;
import com.jidesoft.grid.EditingNotStoppedException;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TextFieldCellEditor;
import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableCellRenderer;
import com.jidesoft.grid.TreeTableModel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TreeExpandableTable extends SearchableTreeTable {

	private AbstractTreeTablePanel options;

	public TreeExpandableTable(final AbstractTreeTablePanel options) {
		super(options.canMoveRows());
		this.options = options;

		// Copyable rows get the tree-aware selection model, otherwise a plain list model; both
		// refuse to add intervals while isSelectionLocked is true.
		if (options.canCopyRows())
			setSelectionModel(new GuardedExpandableSelectionModel(this));
		else
			setSelectionModel(new GuardedSelectionModel(this));
		
		
		// Standard JTable client property; with FALSE, typing on a selected cell does not open an
		// editor.
		putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

		setDoubleClickEnabled(options.isHeaderHidden());

		// Expanding or collapsing moves rows, so any open edit is cancelled rather than left on a
		// shifted row.
		addTreeExpansionListener(new TreeExpansionListener() {

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				options.cancelEditing();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				options.cancelEditing();
			}
		});

		// With the root row hidden, the expandable column is set to -1 and root handles are turned
		// off below.
		if (!options.isRootRowVisible())
			setExpandableColumn(-1);

		setShowsRootHandles(options.isRootRowVisible());

		if (options.isHeaderHidden()) {
			// no column selection
			AbstractAction noAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
				}
			};
			ActionMap actionMap = getActionMap();

			// Replacing these actions with one that does nothing stops the keys bound to them from
			// moving the cell selection across columns or into the next row.
			actionMap.put("selectNextColumnCell", noAction);
			actionMap.put("selectPreviousColumnCell", noAction);
			actionMap.put("selectNextRowCell", noAction);

			// home/end select the first or last row
			InputMap inputMap = getInputMap();
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "selectFirstRow");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "selectLastRow");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_MASK), "selectFirstRowExtendSelection");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_MASK), "selectLastRowExtendSelection");

			// toggle selects row
			setSelectRowWhenToggling(true);

		}

		setSortAscending(options.canInsertRows());

		LafUtils.setTableWhite(this);
	}

	@Override
	protected SearchColumn[] getSearchColumns() {
		return options.getOptions();
	}

	protected TableCellRenderer createCellRenderer() {
		return new TreeTableCellRenderer() {
			protected TreeExpandablePanel createTreeExpandablePanel(TreeTable table) {
				return new TreeIndentPanel(TreeExpandableTable.this);
			}
		};
	}

	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		// With a hidden header, a drag with shift or control held makes no selection change at
		// all. A plain drag has extend forced off, so each step replaces the selection instead of
		// growing it.
		if (options.isHeaderHidden() && isDragging()) {
			if (isShiftDown() || isControlDown()) {
				// disable ctrl
				return;
			} else {
				extend = false;
			}
		}

		super.changeSelection(row, column, toggle, extend);
	}

	public AbstractTreeTablePanel getOptions() {
		return options;
	}

	@Override
	public void setCellEditor(TableCellEditor anEditor) {
		// Only a null editor means an edit is closing. The editing row is captured before super
		// runs and then passed to onRowChanged; it is -1 when nothing was being edited.
		int rowClosed = -1;
		// remember the row whose editor is being closed
		if (anEditor == null)
			rowClosed = getEditingRow();

		super.setCellEditor(anEditor);

		// notify the panel about the closed row
		if (anEditor == null && options != null)
			options.onRowChanged(rowClosed);
	}

	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor cellEditor = super.getCellEditor(row, column);

		// text cells need a double click to start editing
		if (cellEditor instanceof TextFieldCellEditor)
			((TextFieldCellEditor) cellEditor).setClickCountToStart(2);
		return cellEditor;
	}

	/**
	 * editNextEmptyCell runs only when super.editingStopped completes; an
	 * EditingNotStoppedException skips it.
	 */
	public void editingStopped(ChangeEvent e) {
		try {
			super.editingStopped(e);
			options.editNextEmptyCell();
		} catch (EditingNotStoppedException ePropagate) {
			// do nothing, keep editing if the current edit is invalid
		}
	}

	@Override
	public void removeEditor() {
		super.removeEditor();
		options.finishEditing();
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		// The validity flag is reset before every edit attempt, even when super then declines to
		// start editing.
		options.setLastValid(true);
		return super.editCellAt(row, column, e);
	}

	/**
	 * Expands every collapsed ancestor so the row is shown, and refreshes the model only if one
	 * was expanded. It then selects the row in the current column, or column 0 if none is
	 * selected. clear true replaces the selection; false extends it. A null row clears the
	 * selection, and a model that is not a TreeTableModel leaves the selection as it was.
	 */
	public void selectRow(Row row, boolean clear) {
		if (row == null) {
			clearSelection();
		} else {
			TableModel model = getTreeTableModel();
			if (model instanceof TreeTableModel) {
				TreeTableModel treeModel = (TreeTableModel) model;
				boolean modified = false;
				Expandable parent = row.getParent();
				while (parent != null) {
					if (!parent.isExpanded()) {
						parent.setExpanded(true);
						modified = true;
					}

					parent = parent.getParent();
				}
				if (modified)
					treeModel.refresh();

				int rowIndex = getRowIndex(row);
				int column = getSelectedColumn();
				changeSelection(rowIndex, (column == -1 ? 0 : column), false, !clear);
			}
		}
	}

	protected void handleMouseEvent(MouseEvent e) {
		super.handleMouseEvent(e);

		// Runs after super has handled the event. On the expand handle, releases are consumed. A
		// press whose click count is above two toggles the row when that cell is not editable.
		Point point = e.getPoint();
		// if we are on the expand collapse handle in tree style rendering
		if (isOnExpandHandle(point)) {

			// swallow mouse releases
			if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				e.consume();
			} else if (e.getClickCount() > 2 && e.getID() == MouseEvent.MOUSE_PRESSED) {
				int row = rowAtPoint(point);
				int column = columnAtPoint(point);
				Row targetRow = getRowAt(row);
				// The event is consumed only when toggleRow returns true.
				if (row != -1 && !isCellEditable(row, column)) {
					if (toggleRow(targetRow))
						e.consume();
				}
			}
		}
	}

	/**
	 * True only while the header is hidden, a drag is in progress and control is held; both
	 * guarded selection models check this.
	 */
	public boolean isSelectionLocked() {
		return options.isHeaderHidden() && isDragging() && isControlDown();
	}
}
