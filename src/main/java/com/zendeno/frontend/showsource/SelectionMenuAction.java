/*
 * Menu action that, when fired, asks the table view given at construction to sort by the column
 * position its SortOrderAction base reports.
 */
package com.zendeno.frontend.showsource;

import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.views.actions.SortOrderAction;

import java.awt.event.ActionEvent;

public class SelectionMenuAction extends SortOrderAction
{
	private AbstractTableView handler;

	public SelectionMenuAction(AbstractTableView f_handler, String f_title, int f_index)
	{
		super(f_title, f_index);
		this.handler = f_handler;
	}

	public void actionPerformed(ActionEvent f_event)
	{
		handler.sortByColumn(getPosition());
	}
}
