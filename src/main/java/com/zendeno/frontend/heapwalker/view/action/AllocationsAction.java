/*
 * Toolbar action for the "allocations" heap view. bindHeapWalker stores the allocation view type
 * from an ObjectSetViewDialog. The next actionPerformed first shows the view through
 * HeapViewAction, then applies that type once. For HPROF snapshots it shows a notice key instead
 * of the plain view name.
 */
package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.heapwalker.ObjectSetViewDialog;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.views.heapwalker.sections.allocations.AllocationViewType;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class AllocationsAction extends HeapViewAction {
	
	private final static Icon allocationsIcon = FrontendApplication.loadIcon("heap_allocations_16.png");	

	/**
	 * Pending view type picked up in bindHeapWalker. It stays null when nothing is pending and is
	 * cleared after its first use.
	 */
	private AllocationViewType callTree;

	public AllocationsAction(HeapViewPanel viewPanel) {
		super(viewPanel, "allocations");

		putValue(Action.NAME, "Allocations");
		putValue(Action.SHORT_DESCRIPTION, "Show the call tree with annotated numbers of allocated objects in the current object set.");
		putValue(Action.SMALL_ICON, allocationsIcon);
	}

	@Override
	public void bindHeapWalker(ObjectSetViewDialog viewSet) {
		super.bindHeapWalker(viewSet);
		callTree = viewSet.getAllocationMode();
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The view is shown first, so the type is set on an allocations view that is already
		// displayed.
		super.actionPerformed(ev);
		if (callTree != null) {
			getViewHost().getAllocationsView().setSelectedViewType(callTree);
			// Cleared so the type is applied only once. Later clicks leave whatever view type the
			// user has since chosen.
			callTree = null;
		}
	}

	@Override
	protected String getNoticeKey() {
		FrontendSessionController session = getViewHost().getHeapWalker().getSession();
		// Names are joined without a separator: "allocations" becomes "allocationshprofNotice".
		if (session.isHprofSnapshot())
			return getViewName() + "hprofNotice";
		return super.getNoticeKey();
	}
	
}
