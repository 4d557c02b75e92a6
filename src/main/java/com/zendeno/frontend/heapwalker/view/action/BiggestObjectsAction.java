/*
 * Toolbar action for the "biggestObjects" view, which ranks objects by retained size. It adds one
 * notice case to HeapViewAction's key choice.
 */
package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.memory.views.HeapViewPanel;

import javax.swing.Action;
import javax.swing.Icon;

public class BiggestObjectsAction extends HeapViewAction {
	
	private final static Icon biggestObjectsIcon = FrontendApplication.loadIcon("heap_biggest_objects_16.png");

	public BiggestObjectsAction(HeapViewPanel viewHost) {
		super(viewHost, "biggestObjects");

		putValue(Action.NAME, "Biggest Objects");
		putValue(Action.SHORT_DESCRIPTION, "Show the objects with the the biggest retained size in the current object.");
		putValue(Action.SMALL_ICON, biggestObjectsIcon);
	}

	@Override
	protected String getNoticeKey() {
		// When the heap walker is not connected, it returns "biggestObjectsretainedSizeNotice".
		// Otherwise it falls through to the inherited key.
		if (!getViewHost().getHeapWalker().isConnected())
			return getViewName() + "retainedSizeNotice";
		return super.getNoticeKey();
	}

}
