/*
 * Base for the views that show a notice while the heap walker reports the current snapshot. In
 * that case it returns viewName + "selectionNotice", for example "dataselectionNotice".
 */
package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.memory.views.HeapViewPanel;

public abstract class SelectionViewAction extends HeapViewAction {

	protected SelectionViewAction(HeapViewPanel viewHost, String viewName) {
		super(viewHost, viewName);
	}

	@Override
	protected String getNoticeKey() {
		if (getViewHost().getHeapWalker().isCurrentSnapshot())
			return getViewName() + "selectionNotice";
		return super.getNoticeKey();
	}

}
