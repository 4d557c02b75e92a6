/*
 * Dialog that lists the session's bookmarks and lets the user pick a run of them; the first and
 * last selected rows give the start and end bookmark. The table enables the close button, which
 * serves as OK, only while two or more rows are selected.
 */
package com.zendeno.frontend.heapwalker.chrono;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.DialogUtil;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BookmarkRangeDialog extends DialogUtil
{
	private static final String CHRONO_KEY = "zendeno.views.heapwalker.chrono";

	private BookmarkTablePanel bookmarkTable;

	public BookmarkRangeDialog(SessionWindow frontend, ComparisonSettings<SessionWindow> settings)
	{
		super(frontend);
		bookmarkTable = new BookmarkTablePanel(this, settings);
		bookmarkTable.update();
		createView();
	}

	protected String getViewId()
	{
		return CHRONO_KEY;
	}

	protected String getTitle()
	{
		return "Select Bookmark Range";
	}

	protected JComponent buildContent()
	{
		JPanel panel = new JPanel(new MigLayout("", "[grow]", "[][grow]"));
		panel.add(new JLabel("Select a bookmark interval with multiple selection:"), "wrap");
		panel.add(bookmarkTable, "grow, wrap");
		return panel;
	}

	protected int getDefaultWidth()
	{
		return 450;
	}

	protected int getDefaultHeight()
	{
		return 450;
	}

	public void setViewVisible(boolean visible)
	{
		// Rows are reloaded before the window is shown, so current bookmarks appear, and OK starts
		// disabled.
		if (visible) {
			bookmarkTable.reloadBookmarks();
		}
		super.setViewVisible(visible);
	}

	protected void hideWindow()
	{
		super.hideWindow();
	}

	public void setOkEnabled(boolean enabled)
	{
		getCloseButton().setEnabled(enabled);
	}

	public EdgeStyle getStartBookmark()
	{
		// Needs at least one selected row; with none, the lookup of the first selected index
		// fails.
		return bookmarkTable.getFirstSelected();
	}

	public EdgeStyle getEndBookmark()
	{
		return bookmarkTable.getLastSelected();
	}
}
