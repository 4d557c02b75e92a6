/*
 * Adapts the generic list panel to a one-column expandable table. createWidgets builds the row
 * model and the table before the superclass builds its widgets. The panel's list hooks then become
 * table selection calls and model change events. The item list held by the superclass is the only
 * data store: RowModel reads rows straight from it, so every insert or removal in the list must be
 * followed by the matching fire call here. Subclasses supply the cell renderer and the child
 * editor shown under the expanded row.
 */
package com.A.A.B.table;

import com.ui.widgets.GenericListPanel;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Common functionality for tables with expanding rows.
 * Subclasses should create the child editor and the cell renderer, but
 * most things are already taken care of.
 */
public abstract class AbstractTableController <E> extends GenericListPanel<E> implements ListSelectionListener {
	/**
	 * Null until createWidgets runs, so every method that touches the table needs createWidgets to
	 * have run first.
	 */
	private ExpandableTable<E> table;
	private RowModel<E> model;
	
	public AbstractTableController(Component delegate) {
		super(delegate);
	}
	
	protected abstract TableCellRenderer createCellRenderer();
	
	/**
	 * An editor to be displayed below a row in edit mode.
	 */
	protected abstract ChildEditor<E> createChildEditor(Class cls);
	
	public ExpandableTable<E> getTable() {
		return table;
	}
	
	/**
	 * Select an item in the list.
	 */
	public void selectItem(E item) {
		// indexOf matches by equals and takes the first match; an item not in the list gives -1
		// and is ignored.
		int index = this.getItemList().indexOf(item);
		if (index > -1) {
			table.getSelectionModel().setSelectionInterval(index, index);
			// Scrolls to the column-0 cell rectangle, spacing included, so the newly selected row
			// comes into view.
			table.scrollRectToVisible(table.getCellRect(index, 0, true));
		}
	}
	
	@Override
	protected void onItemsUpdated() {
		// A data-changed event tells the table that the row count and every row may have changed.
		model.fireTableDataChanged();
	}

	@Override
	protected JComponent getListComponent() {
		return table;
	}
	
	@Override
	protected int getLeadIndex() {
		// Returns -1 when no row is selected.
		return table.getSelectedRow();
	}

	@Override 
	protected void setLeadIndex(int index) {
		this.setIndexSelected(index, true);
	}

	@Override 
	protected int[] getSelectedIndices() {
		return table.getSelectedRows();
	}

	@Override 
	protected void setIndexSelected(int index, boolean value) {
		// The value flag is not consulted; any call makes exactly this row the selection and
		// replaces the previous one.
		table.getSelectionModel().setSelectionInterval(index, index);
	}

	@Override 
	protected void onItemRemoved(int index) {
		// The index must already reflect the removal from the item list, because RowModel reads
		// that list directly.
		model.fireTableRowsDeleted(index, index);
	}

	@Override 
	protected void onItemInserted(E item, int index) {
		model.fireTableRowsInserted(index, index);
	}

	@Override 
	protected int indexAt(Point point) {
		return table.rowAtPoint(point);
	}

	/**
	 * By default every item can expand; RowModel.hasChild asks this for each row.
	 */
	protected boolean canExpand(E item) {
		return true;
	}
	
	@Override
	protected List<E> getItemList() {
		// Overriding in this package lets RowModel, which is not a subclass, call this protected
		// method.
		return super.getItemList();
	}
	
	/**
	 * Give the viewport the table's background colour.
	 */
	@Override
	protected void styleScrollPane(JScrollPane scrollPane) {
		super.styleScrollPane(scrollPane);
		scrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));	
	}
	
	@Override
	protected void createWidgets() {
		// The model needs this controller and the table needs the model, and both must exist
		// before super.createWidgets, since getListComponent returns the table.
		model = new RowModel<E>(this);
		table = new ExpandableTable<E>(this, model);
		super.createWidgets();
	}
	
	@Override
	protected void addListeners() {
		super.addListeners();
		// The controller itself listens; subclasses implement valueChanged.
		table.getSelectionModel().addListSelectionListener(this);
	}
}
