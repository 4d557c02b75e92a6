/*
 * Toolbar action for the "data" view. It only sets its name, description and icon, so clicks go
 * through HeapViewAction.actionPerformed with SelectionViewAction's notice-key switch.
 */
package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.memory.views.HeapViewPanel;

import javax.swing.Action;
import javax.swing.Icon;

public class DataAction extends SelectionViewAction {

	public DataAction(HeapViewPanel viewHost) {
		super(viewHost, "data");
		
		putValue(Action.NAME, "Data");
		putValue(Action.SHORT_DESCRIPTION, "Show single objects of the current object set with their data.");
		putValue(Action.SMALL_ICON, dataIcon);
	}

	private final static Icon dataIcon = FrontendApplication.loadIcon("heap_data_16.png");

}
