/*
 * Base class for tree table rows whose columns are the constants of an enum, with column index
 * equal to constant ordinal. The index-based methods the grid calls are final: each turns the
 * index into a constant and calls a protected per-column hook that subclasses override. By default
 * cells are read-only, writes are ignored, validation returns OK, and cell types and editor
 * contexts come from each constant's column definition.
 */
package com.app.ui.table;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.validation.ValidationResult;

public abstract class EnumExpandableRow<T extends Enum<T> & ColumnProvider> extends DefaultExpandableRow
{
	public boolean isSortable() {
		return true;
	}

	public boolean isResizable() {
		return true;
	}

	public boolean isRowVisible() {
		return true;
	}

	public boolean isEditableRow() {
		return true;
	}

	/**
	 * Editability is decided per constant by isCellEditableFor, which returns false unless
	 * overridden.
	 */
	@Override
	public final boolean isCellEditable(int column) {
		return isCellEditableFor(getEnumConstant(column));
	}
	
	@Override
	public final Object getValueAt(int visibleIndex) {
		return getRawValue(getEnumConstant(visibleIndex));
	}

	@Override
	public final void setValueAt(Object aValue, int columnIndex) {
		setRawValue(aValue, getEnumConstant(columnIndex));
	}

	protected abstract Object getRawValue(T column);

	/**
	 * Default ignores the write; rows with editable cells override this.
	 */
	protected void setRawValue(Object value, T column) {
	}

	protected abstract Class<T> getEnumType();

	/**
	 * Linear scan over the constants; index 2 maps to the constant with ordinal 2. An index with
	 * no matching constant throws RuntimeException with the index as its message.
	 */
	protected T getEnumConstant(int index) {
		for (T t : getEnumType().getEnumConstants()) {
			if (t.ordinal() == index)
				return t;
		}
		throw new RuntimeException(String.valueOf(index));
	}
	
	@Override
	public final Class getCellClassAt(int columnIndex) {
		return getCellClassFor(getEnumConstant(columnIndex));
	}

	protected Class getCellClassFor(T column) {
		return column.getColumnDefinition().getValueType();
	}
	
	public final ValidationResult validateAt(Object newValue, Object oldValue, int columnIndex, AbstractTreeTablePanel model) {
		return validate(newValue, oldValue, getEnumConstant(columnIndex), model);
	}
	
	/**
	 * Default accepts any value; the panel is passed so overrides can check other state.
	 */
	protected ValidationResult validate(Object newValue, Object oldValue, T column, AbstractTreeTablePanel model) {
		return ValidationResult.OK;
	}
	
	@Override
	public final EditorContext getEditorContextAt(int i) {
		T column = getEnumConstant(i);
		
		// A null from the hook falls back to the column definition's editor context.
		EditorContext editorContext = getEditorContextFor(column);
		if (editorContext == null)
			editorContext = column.getColumnDefinition().getEditorContext();
		return editorContext;
	}
	
	protected EditorContext getEditorContextFor(T column) {
		return null;
	}

	/**
	 * ColumnTreeTableModel.getCellStyleAt calls this; a null result there keeps the column's
	 * style.
	 */
	public final CellStyle getCellStyleAt(int column) {
		return getCellStyleFor(getEnumConstant(column));
	}
	
	protected CellStyle getCellStyleFor(T column) {
		return null;
	}
	
	/**
	 * Return true to make this cell editable.
	 */
	protected boolean isCellEditableFor(T column) {
		return false;
	}
}
