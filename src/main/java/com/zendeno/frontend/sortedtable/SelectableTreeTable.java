/*
 * Tree table whose columns and quick-search columns come from the delegate model of an
 * ExpandableTableModel. Column selection is held on column 0, cells are rendered without a focus
 * border, and editable rows are left out of the search text. When another model type is set, the
 * delegate steps are skipped.
 */
package com.zendeno.frontend.sortedtable;

import com.A.A.B.quicksearch.SearchableTreeTable;
import com.app.ui.table.TreeIndentPanel;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SelectableTreeTable extends SearchableTreeTable
{
	public SelectableTreeTable(ExpandableTableModel model)
	{
		setModel(model);

		// Any column selection other than 0 is moved back to column 0, so selection works on whole
		// rows through the tree column.
		getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if(getSelectedColumn() != 0)
				{
					getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
	}

	@Override
	public void setModel(TableModel model)
	{
		super.setModel(model);
		// The instanceof check lets other model types be set without configuring columns.
		if(model instanceof ExpandableTableModel)
		{
			ExpandableTableModel etModel = (ExpandableTableModel) model;
			etModel.getDelegate().configureColumns(this);
		}
	}

	@Override
	protected SearchColumn[] getSearchColumns()
	{
		ExpandableTableModel model = (ExpandableTableModel) getModel();
		return model.getDelegate().createColumnGroups();
	}

	protected TableCellRenderer createCellRenderer()
	{
		return new TreeTableCellRenderer()
		{
			protected TreeExpandablePanel createTreeExpandablePanel(TreeTable table)
			{
				return new TreeIndentPanel(SelectableTreeTable.this);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
				boolean hasFocus, int row, int column)
			{
				// hasFocus is always passed as false, so no focus border is drawn on any cell.
				return super.getTableCellRendererComponent(table, value, selected, false, row, column);
			}
		};
	}

	@Override
	protected String getSearchText(Row row, SearchColumn column)
	{
		ExpandableTableModel model = (ExpandableTableModel) getModel();
		// Returning null for an editable row gives quick search no text for it to match.
		return model.isEditableRow(row) ? null : super.getSearchText(row, column);
	}
}
