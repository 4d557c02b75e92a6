/*
 * Toolbar action for the "references" view. A reference view type can be queued through
 * setPendingSet or bindHeapWalker. actionPerformed hands it to the references view once, before
 * the view is shown.
 */
package com.zendeno.frontend.heapwalker.view.action;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.heapwalker.ObjectSetViewDialog;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.references.ReferenceViewType;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ReferencesAction extends SelectionViewAction {
	
	private final static Icon referencesIcon = FrontendApplication.loadIcon("heap_references_16.png");
	
	/**
	 * Queued reference view type. It is null when nothing is pending, and the last call to
	 * setPendingSet or bindHeapWalker wins.
	 */
	private ReferenceViewType pendingSet;

	public ReferencesAction(HeapViewPanel viewHost) {
		super(viewHost, "references");

		putValue(Action.NAME, "References");
		putValue(Action.SHORT_DESCRIPTION, "Show all incoming and outgoing references for all objects in the current object set.");
		putValue(Action.SMALL_ICON, referencesIcon);
	}

	public void setPendingSet(ReferenceViewType pendingSet) {
		this.pendingSet = pendingSet;
	}

	@Override
	public void bindHeapWalker(ObjectSetViewDialog viewSet) {
		super.bindHeapWalker(viewSet);
		pendingSet = viewSet.getReferenceMode();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The mode is set before super shows the view, unlike AllocationsAction, which applies its
		// type after showing. The references view therefore holds the mode when showView runs.
		if (pendingSet != null) {
			getViewHost().getReferencesView().setPendingMode(pendingSet);
			// Cleared so the mode is applied only on the next click.
			pendingSet = null;
		}
		super.actionPerformed(e);
	}

}
