/*
 * Single-column table model that reads every row live from the controller's item list. Both the
 * cell value and the child value of a row are the item itself; the table passes that item to its
 * component factory to build the child editor. No copy is kept, so the controller must fire events
 * after each list change.
 */
package com.A.A.B.table;

import com.jidesoft.grid.HierarchicalTableModel;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for expandable tables.
 */
class RowModel<E> extends AbstractTableModel implements HierarchicalTableModel {
	private AbstractTableController<E> controller;

	public RowModel(AbstractTableController<E> controller) {
		this.controller = controller;
	}

	@Override
	public int getRowCount() {
		return controller.getItemList().size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return controller.getItemList().get(row);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Cells never edit in place; all editing goes through the child editor.
		return false;
	}

	@Override
	public boolean hasChild(int row) {
		// Whether a row opens depends on the controller's canExpand for that item.
		return controller.canExpand(controller.getItemList().get(row));
	}

	@Override
	public boolean isExpandable(int row) {
		return true;
	}

	@Override
	public boolean isHierarchical(int row) {
		// Returning false means expanded rows show a child component, not a nested table.
		return false;
	}

	@Override
	public Object getChildValueAt(int row) {
		return controller.getItemList().get(row);
	}

	/**
	 * Fire an update for the row after the given one, if there is one.
	 */
	public void updateNextRow(int row) {
		// Example: for row 2 of 5, this fires an update for row 3. For the last row, index 4
		// becomes 5, which is not below 5, so nothing fires.
		row++;
		if (row < getRowCount()) {
			fireTableRowsUpdated(row, row);
		}
	}
}
