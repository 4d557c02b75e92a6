/*
 * Table model for a tree table whose columns are the owning panel's ColumnProvider array, read
 * once at construction. Column names, value types and default cell styles come from each
 * provider's column definition. A row's own cell style, when not null, overrides the column's
 * style.
 */
package com.app.ui.table;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TreeTableModel;

public class ColumnTreeTableModel extends TreeTableModel<Row> implements StyleModel {

	private AbstractTreeTablePanel options;
	private ColumnProvider[] columns;

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	protected ColumnTreeTableModel(AbstractTreeTablePanel rootController) {
		super();
		this.options = rootController;
		// The array is kept as given, and getColumnCount reports its length.
		this.columns = options.getColumns();
	}

	@Override
	public String getColumnName(int column) {
		// A non-null tooltip from the panel is returned in place of the column's name.
		String tooltip = options.getColumnTooltip(column);
		if (tooltip != null)
			return tooltip;
		return getColumn(column).getName();
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return getColumn(column).getValueType();
	}

	protected ColumnDefinition getColumn(int column) {
		return columns[column].getColumnDefinition();
	}

	public CellStyle getCellStyleAt(int row, int column) {
		CellStyle cellStyle = columns[column].getColumnDefinition().getCellStyle();
		// Every row here is taken to be an EnumExpandableRow; a null row keeps the column's style.
		EnumExpandableRow selectedRow = (EnumExpandableRow)getRowAt(row);
		CellStyle rowStyle = selectedRow != null ? selectedRow.getCellStyleAt(column) : null;
		if (rowStyle != null)
			cellStyle = rowStyle;

		return cellStyle;

	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// A sortable column reports every cell editable; other columns defer to the superclass.
		if (getColumn(column).isSortable())
			return true;
		return super.isCellEditable(row, column);
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

}
