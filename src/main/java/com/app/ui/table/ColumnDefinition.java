/*
 * A mutable column description whose setters each return the same instance so calls can be
 * chained. Defaults are an empty name, Object values, no renderer or editor class, not sortable,
 * preferred width 100, unbounded maximum and minimum 0. AbstractTreeTablePanel reads the renderer
 * and editor classes and the three widths when it sets up columns.
 */
package com.app.ui.table;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ColumnDefinition {

	private String name = "";
	private Class valueType = Object.class;
	/**
	 * Null leaves the column on the table's default renderer, since the panel's createInstance
	 * returns null for it; editorClass works the same way.
	 */
	private Class<? extends TableCellRenderer> rendererClass = null;
	private Class<? extends TableCellEditor> editorClass = null;
	private EditorContext editorContext;
	private boolean sortable = false;
	private int preferredWidth = 100;
	private int maxWidth = Integer.MAX_VALUE;
	/**
	 * The panel raises a minimum below its own floor, so 0 becomes 50 there.
	 */
	private int minWidth = 0;
	private CellStyle cellStyle;

	public String getName() {
		return name;
	}

	public ColumnDefinition setName(String name) {
		this.name = name;
		return this;
	}

	public Class getValueType() {
		return valueType;
	}

	public ColumnDefinition setValueType(Class valueType) {
		this.valueType = valueType;
		return this;
	}

	public Class<? extends TableCellRenderer> getRendererClass() {
		return rendererClass;
	}

	public ColumnDefinition setRendererClass(Class<? extends TableCellRenderer> rendererClass) {
		this.rendererClass = rendererClass;
		return this;
	}

	public Class<? extends TableCellEditor> getEditorClass() {
		return editorClass;
	}

	public ColumnDefinition setEditorClass(Class<? extends TableCellEditor> editorClass) {
		this.editorClass = editorClass;
		return this;
	}

	public boolean isSortable() {
		return sortable;
	}

	public ColumnDefinition setSortable(boolean sortable) {
		this.sortable = sortable;
		return this;
	}

	public int getPreferredWidth() {
		return preferredWidth;
	}

	public ColumnDefinition setPreferredWidth(int width) {
		this.preferredWidth = width;
		return this;
	}

	/**
	 * Fixes preferred and maximum to one value: setWidth(60) gives preferred 60 and max 60, so the
	 * column cannot grow; the minimum is untouched.
	 */
	public ColumnDefinition setWidth(int width) {
		setPreferredWidth(width);
		setMaxWidth(width);
		return this;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public ColumnDefinition setMaxWidth(int width) {
		maxWidth = width;
		return this;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public ColumnDefinition setMinWidth(int width) {
		minWidth = width;
		return this;
	}

	public EditorContext getEditorContext() {
		return editorContext;
	}

	public ColumnDefinition setEditorContext(EditorContext editorContext) {
		this.editorContext = editorContext;
		return this;
	}

	public CellStyle getCellStyle() {
		return cellStyle;
	}

	public ColumnDefinition setCellStyle(CellStyle cellStyle) {
		this.cellStyle = cellStyle;
		return this;
	}
}
