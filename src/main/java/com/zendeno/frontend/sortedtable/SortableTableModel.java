/*
 * Holds all rows and a filtered, sorted view of them for a JTable, along with the sort state and a
 * quick-search match index. setRows sorts the rows in place with the comparator and then refresh
 * filters them into visibleRows. toggleSort changes the sort state, re-sorts when the owner's
 * model is closeable, and calls back into the owning view. findRow and searchRange move
 * selectedRow across visibleRows and fire row updates, and the owner turns the result into
 * scrolling and JTable selection.
 */
package com.zendeno.frontend.sortedtable;

import com.A.A.B.quicksearch.SearchMode;
import com.A.A.B.quicksearch.SearchableTreeTable;
import com.A.A.B.quicksearch.TextPredicate;
import com.ui.platform.TextUtil;
import com.zendeno.frontend.showsource.SelectionMenuAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Abstract base class for sortable table models.
 */
public abstract class SortableTableModel extends AbstractTableModel
{
	protected static final int ROW_LIMIT = 1000;

	/**
	 * All rows held in this model
	 */
	protected ArrayList<?> rows;
	/**
	 * The currently visible rows, which may be fewer than all rows, due to filter settings.
	 */
	protected ArrayList<?> visibleRows;
	/**
	 * Index into visibleRows of the current quick-search match, or -1 when there is none. It is
	 * separate from the JTable's own selection.
	 */
	protected int selectedRow;

	private int sortColumn;
	private boolean sortDescending;
	private Comparator<Object> comparator;
	private AbstractTableView owner;

	@SuppressWarnings("unchecked")
	public SortableTableModel(AbstractTableView owner)
	{
		this.rows = new ArrayList();
		this.visibleRows = new ArrayList();
		sortDescending = false;
		selectedRow = -1;
		this.owner = owner;

		// Both values come from abstract methods called during construction, before subclass
		// fields are initialized, so implementations must not rely on those fields.
		sortColumn = getDefaultSortColumn();
		comparator = createComparator();
	}

	public int getRowCount()
	{
		// Counts only visible rows, so every row index in this model refers to visibleRows.
		return visibleRows.size();
	}

	/**
	 * Builds one action per column with position i. For a column named "size" the label would read
	 * "Sort by Size".
	 */
	public SelectionMenuAction[] createSortActions(JTable table)
	{
		int colCount = getColumnCount();
		SelectionMenuAction[] actions = new SelectionMenuAction[colCount];

		for(int i = 0; i < colCount; i++)
		{
			actions[i] = new SelectionMenuAction(owner, "Sort by " + TextUtil.capitalizeFirst(getColumnName(i)), i);
		}

		return actions;
	}

	/**
	 * Passing null re-sorts and re-filters the current rows. The given list is sorted in place.
	 * The selected row object is captured first, because refresh replaces visibleRows, and it is
	 * then located again by equality.
	 */
	public synchronized void setRows(ArrayList<?> newRows)
	{
		if(newRows == null)
			newRows = rows;

		Object selectedRowObject = selectedRow > -1 ? getRow(selectedRow) : null;

		sortRows(newRows);
		rows = newRows;
		refresh();

		if(selectedRowObject != null)
		{
			selectedRow = indexOf(selectedRowObject);

			if(selectedRow > -1)
				owner.scrollToRow(selectedRow);
			else
				owner.updateActions();
		}
		else
		{
			owner.updateActions();
		}
	}

	/**
	 * Update the visible rows from all rows with the current filter applied and fire a
	 * table change event if {@link #isAutoRefresh()} returns true.
	 */
	public synchronized void refresh()
	{
		// The filter always runs on the full row list, so rows hidden earlier can reappear.
		visibleRows = filterRows(rows);
		if(isAutoRefresh())
			fireTableDataChanged();
		owner.repaintFooter();
	}

	public synchronized void clearRows()
	{
		// The deletion event is fired with the old visible count before the lists are replaced.
		int count = visibleRows.size();

		if(count > 0)
			fireTableRowsDeleted(0, count - 1);

		rows = new ArrayList();
		visibleRows = new ArrayList();
		selectedRow = -1;

		owner.repaintFooter();
	}

	/**
	 * Clicking the sort column again flips the direction, while a new column starts ascending. For
	 * example, column 2 ascending becomes descending, and choosing column 0 next sorts it
	 * ascending. A negative col leaves the sort state unchanged.
	 */
	public synchronized void toggleSort(int col)
	{
		if(col > -1)
		{
			if(sortColumn == col)
			{
				sortDescending = !sortDescending;
			}
			else
			{
				sortColumn = col;
				sortDescending = false;
			}
		}

		if(owner.getModel().isCloseable())
		{
			// Only a copy of the rows is re-sorted here, and only when the owner's model is
			// closeable.
			setRows(new ArrayList(rows));
		}

		owner.refreshSortActions();
	}

	/**
	 * Returns the index of the column to sort by.
	 */
	public int getSortColumn()
	{
		return sortColumn;
	}

	public void setSortColumn(int sortColumn)
	{
		this.sortColumn = sortColumn;
	}

	public boolean isSortDescending()
	{
		return sortDescending;
	}

	public void setSortDescending(boolean descending)
	{
		this.sortDescending = descending;
	}

	/**
	 * Linear equality search over the visible rows. It returns -1 when the row is filtered out or
	 * missing.
	 */
	public int indexOf(Object row)
	{
		int num = getRowCount();

		for(int i = 0; i < num; i++)
		{
			if(getRow(i).equals(row))
				return i;
		}

		return -1;
	}

	/**
	 * Searches from the current match: NEXT starts one row after it, PREVIOUS searches backward
	 * from one row before it down to row 0, and NORMAL starts at it and wraps around to the rows
	 * before it. For example, with 5 rows and selectedRow 2, NEXT searches rows 3 and 4. If
	 * nothing matches there, the unchanged selectedRow 2 is returned, while a failed NORMAL search
	 * returns -1.
	 */
	public int findRow(String actionName, SearchMode mode)
	{
		int count = getRowCount();

		if(count == 0)
			return -1;

		int start = 0, end = count;

		if(selectedRow > -1)
		{
			start = selectedRow;

			if(mode == SearchMode.QUICKSEARCH_NEXT && start < count - 1)
			{
				start++;
			}
			else if(mode == SearchMode.QUICKSEARCH_PREVIOUS && start > 0)
			{
				start--;
				end = 0;
			}
		}

		if(!searchRange(actionName, start, end))
		{
			if(mode == SearchMode.QUICKSEARCH_NORMAL && start > 0)
			{
				if(searchRange(actionName, 0, start))
					return selectedRow;
			}

			if(mode == SearchMode.QUICKSEARCH_NORMAL)
				return -1;
		}

		return selectedRow;
	}

	/**
	 * The direction comes from the bounds: a forward range excludes end, and a backward range
	 * includes it. On a match, both the old and the new row fire update events so that both
	 * repaint.
	 */
	public boolean searchRange(String actionName, int start, int end)
	{
		boolean found = false;
		int oldRow = selectedRow;
		int inc = end > start ? 1 : -1;

		for(int i = start; inc > 0 ? i < end : i >= end; i += inc)
		{
			Object row = getRow(i);
			if(matches(row, actionName))
			{
				selectedRow = i;
				found = true;
				break;
			}
		}

		if(found)
		{
			if(oldRow > -1)
				fireTableRowsUpdated(oldRow, oldRow);

			fireTableRowsUpdated(selectedRow, selectedRow);
		}
		else
		{
			if(selectedRow > -1)
				fireTableRowsUpdated(selectedRow, selectedRow);
		}

		return found;
	}

	public int getSelectedRow()
	{
		return selectedRow;
	}

	/**
	 * Only rows that implement TextPredicate can match.
	 */
	protected boolean matches(Object row, String actionName)
	{
		return row instanceof TextPredicate && ((TextPredicate) row).accepts(actionName);
	}

	public void clearSelection()
	{
		if(selectedRow > -1)
		{
			int oldRow = selectedRow;
			selectedRow = -1;
			fireTableRowsUpdated(oldRow, oldRow);
		}
	}

	/**
	 * Reset columns by creating new ones for the current column names.
	 */
	public void configureColumns(JTable table)
	{
		// A fresh DefaultTableColumnModel drops any columns, widths or ordering set earlier.
		table.setColumnModel(new DefaultTableColumnModel());

		int colCount = getColumnCount();
		for(int i = 0; i < colCount; i++)
		{
			table.addColumn(createColumn(i));
		}
	}

	/**
	 * Apply the current filter to the rows of this model.
	 */
	protected abstract ArrayList<?> filterRows(ArrayList<?> rows);

	protected abstract Comparator<Object> createComparator();

	/**
	 * Return the default sort column index.
	 */
	protected abstract int getDefaultSortColumn();

	protected abstract int getColumnWidth(int col);

	protected abstract int getMinWidth(int col);

	protected abstract int getMaxWidth(int col);

	protected abstract TableCellRenderer createRenderer(int col);

	protected AbstractTableView getOwner()
	{
		return owner;
	}

	protected String getActionName()
	{
		return owner.getTableActions().getSearchText();
	}

	protected boolean isAutoRefresh()
	{
		return true;
	}

	protected TableColumn createColumn(int col)
	{
		TableColumn column = new TableColumn(col);

		// A maximum width of 0 or less leaves the column's default maximum. A null renderer leaves
		// the table's default renderer for the column's class.
		column.setMinWidth(getMinWidth(col));
		int maxWidth = getMaxWidth(col);
		if(maxWidth > 0)
			column.setMaxWidth(maxWidth);
		int width = getColumnWidth(col);
		column.setWidth(width);
		column.setPreferredWidth(width);

		TableCellRenderer renderer = createRenderer(col);
		if(renderer != null)
			column.setCellRenderer(renderer);

		return column;
	}

	public SearchableTreeTable.SearchColumn[] createColumnGroups()
	{
		return new SearchableTreeTable.SearchColumn[0];
	}

	public Object getRow(int position)
	{
		return visibleRows.get(position);
	}

	public ArrayList<?> getVisibleRows()
	{
		return visibleRows;
	}

	/**
	 * Sorts the given list in place. sortColumn and sortDescending are not read here; the order
	 * comes entirely from the comparator created in the constructor.
	 */
	@SuppressWarnings("unchecked")
	private void sortRows(ArrayList<?> rows)
	{
		Collections.sort(rows, comparator);
	}
}
