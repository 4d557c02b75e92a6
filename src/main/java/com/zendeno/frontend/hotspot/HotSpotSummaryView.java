/*
 * Builds the popup menu of a hot spot view: after the superclass sort items it appends the view's
 * open and context actions and then a separator. The protected constructor can skip initialize and
 * leave that call to its caller.
 */
package com.zendeno.frontend.hotspot;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.SortMenuSection;

/**
 * Popup menu section of a hot spot view that adds its open and context actions.
 */
public class HotSpotSummaryView extends SortMenuSection
{
	private AbstractHotSpotView parentView;
	
	public HotSpotSummaryView(AbstractHotSpotView parentView) {
		this(parentView, true);
	}
	
	protected HotSpotSummaryView(AbstractHotSpotView parentView, boolean initialize) {
		super(parentView);
		this.parentView = parentView;
		
		if (initialize)
			initialize();
	}

	@Override
	protected void buildMenu(MenuBuilder sb) {
		super.buildMenu(sb);
		
		sb.createItemLast(parentView.getOpenAction(), MenuBuilder.PRIORITY_MEDIUM);
		
		sb.createItemLast(parentView.getContextAction(), MenuBuilder.PRIORITY_MEDIUM);
		
		sb.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
	}
}
