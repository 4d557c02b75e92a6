package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.memory.views.HeapViewPanel;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Toolbar action for the "chrono" view, a time-resolved histogram. It chooses among three
 * outcomes: an HPROF notice, the inherited key, or "noChronoNotice" when allocation times are off.
 */
public class TimeAction extends SelectionViewAction {

	private final static Icon chronoIcon = FrontendApplication.loadIcon("heap_chrono_16.png");

	public TimeAction(HeapViewPanel viewHost) {
		super(viewHost, "chrono");

		putValue(Action.NAME, "Time");
		putValue(Action.SHORT_DESCRIPTION, "Show a time-resolved histogram of all objects in the current object set.");
		putValue(Action.SMALL_ICON, chronoIcon);
	}

	@Override
	protected String getNoticeKey() {
		HeapWalkerView heapWalker = getViewHost().getHeapWalker();
		// HPROF is checked first, so it wins over the allocation-time setting. Only when
		// allocation time is enabled does the key come from SelectionViewAction, which may still
		// give "chronoselectionNotice".
		if (heapWalker.getSession().isHprofSnapshot())
			return getViewName() + "hprofNotice";
		else if (heapWalker.getModel().getSession().getFeatures().isAllocationTimeEnabled())
			return super.getNoticeKey();
		else
			return "noChronoNotice";
	}

	@Override
	public Object getDefaultNotice() {
		// Matches the key returned when allocation time recording is disabled.
		return "noChronoNotice";
	}

}
