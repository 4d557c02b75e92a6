/*
 * Graph menu for the chrono time table that adds the table's selection helper action after the
 * base menu items.
 */
package com.zendeno.frontend.heapwalker.chrono;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.allocations.view.HeapChronoView;
import com.zendeno.frontend.chart.GraphMenuBase;

public class ChronoTablePanel extends GraphMenuBase
{
	private HeapChronoView.ChronoTimeTable timeTable;

	public ChronoTablePanel(HeapChronoView.ChronoTimeTable timeTable)
	{
		super(timeTable, false);
		this.timeTable = timeTable;
		// buildMenu reads timeTable, so the field is assigned before addMenuItems is called.
		addMenuItems();
	}

	protected void buildMenu(MenuBuilder builder)
	{
		super.buildMenu(builder);
		// The helper goes last with low priority, after everything super.buildMenu added.
		builder.createItemLast(timeTable.getSelectionHelper(), MenuBuilder.PRIORITY_LOW);
	}
}
