package com.zendeno.frontend.view.state;

import com.zendeno.frontend.view.heapwalker.ui.references.panel.ReferenceView;

/**
 * Navigation state that also keeps the reference view it was taken from.
 */
public class ViewState extends NavigationState
{
	private ReferenceView view;

	public ReferenceView getView()
	{
		return view;
	}

	public void setView(ReferenceView view)
	{
		this.view = view;
	}
}
