/*
 * Toolbar action that opens the bookmark range dialog and then selects the span between the chosen
 * bookmarks on the time table's chart.
 */
package com.zendeno.frontend.heapwalker.chrono;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.allocations.view.HeapChronoView;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SelectBookmarksAction extends ToolbarAction
{
	private static final Icon BOOKMARKS_ICON = FrontendApplication.loadIcon("bookmarks_16.png");

	private HeapChronoView.ChronoTimeTable host;

	private BookmarkRangeDialog rangeDialog;

	public SelectBookmarksAction(HeapChronoView.ChronoTimeTable host)
	{
		this.host = host;
		putValue(NAME, "Select between bookmarks");
		putValue(SHORT_DESCRIPTION, "Select all objects allocated between two bookmarks");
		putValue(SMALL_ICON, BOOKMARKS_ICON);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The dialog is built on first use and reused on later clicks.
		if (rangeDialog == null) {
			HeapWalkerView heapWalker = host.getOwner().getView().getHeapWalker();
			rangeDialog = new BookmarkRangeDialog(heapWalker.getModel(), heapWalker.getParentTabs());
		}

		rangeDialog.setViewVisible(true);

		// The range is read only when the dialog reports it is not floating after setViewVisible
		// returns; otherwise nothing is selected.
		if (! rangeDialog.isFloating()) {
			EdgeStyle first = rangeDialog.getStartBookmark();
			EdgeStyle last = rangeDialog.getEndBookmark();
			host.getChartWidget().selectRange(toIndex(first), toIndex(last));
		}
	}

	private int toIndex(EdgeStyle bookmark)
	{
		// Converts a bookmark index to a chart position by subtracting the chart's start offset:
		// index 150 with offset 100 gives 50.
		return bookmark.getIndex() - host.getChartWidget().getStartOffset();
	}
}
