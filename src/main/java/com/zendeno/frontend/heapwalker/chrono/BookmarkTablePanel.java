/*
 * Table of bookmarks for BookmarkRangeDialog, limited to one contiguous selection. Each selection
 * change tells the dialog whether OK may be enabled, and the dialog reads the first and last
 * selected rows as the ends of the range.
 */
package com.zendeno.frontend.heapwalker.chrono;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.view.trace.bookmark.BookmarkTableModel;
import com.zendeno.frontend.ui.ComparisonSettings;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BookmarkTablePanel extends AbstractTableView<SessionWindow,BookmarkTableModel>
{
	private BookmarkRangeDialog dialog;

	public BookmarkTablePanel(BookmarkRangeDialog parent, ComparisonSettings<SessionWindow> settings)
	{
		super(settings);
		dialog = parent;
		initialize();
	}

	public SettingsBase getCurrentItem()
	{
		return null;
	}

	protected String getSortLabel()
	{
		return "Bookmarks";
	}

	protected void buildComponents()
	{
		super.buildComponents();
		// A single interval means the first and last selected rows bound every row in between, so
		// two rows describe the whole range.
		getTable().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}

	/**
	 * Added once the table is built (installListeners is the quick search's).
	 */
	protected void afterBuild()
	{
		super.afterBuild();
		final JTable table = getTable();
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// Two or more rows are needed; one row would give a range that starts and ends at
				// the same bookmark.
				dialog.setOkEnabled(table.getSelectedRows().length > 1);
			}
		});
	}

	protected void onItemChanged()
	{
		// nothing to do
	}

	protected BookmarkTableModel createModel()
	{
		return new BookmarkTableModel(this);
	}

	public void reloadBookmarks()
	{
		// Rows come from the main panel's sorted entries; OK stays disabled until the listener
		// sees a selection of two or more rows.
		getDataModel().setRows(getModel().getMainPanel().getSortedEntries());
		dialog.setOkEnabled(false);
		keepSelection();
	}

	public EdgeStyle getFirstSelected()
	{
		BookmarkTableModel model = getDataModel();
		int row = getTable().getSelectedRows()[0];
		return model.getBookmark(row);
	}

	public EdgeStyle getLastSelected()
	{
		int[] sel = getTable().getSelectedRows();
		BookmarkTableModel model = getDataModel();
		// getSelectedRows returns indices in ascending order, so the last element is the highest
		// selected row; at least one row must be selected.
		return model.getBookmark(sel[sel.length - 1]);
	}
}
