/*
 * Popup menu for the monitor history table that puts the view's show-in-graph action in the
 * low-priority group ahead of the base menu's entries.
 */
package com.zendeno.frontend.views.monitors.usage;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.views.monitors.usage.actions.ShowInGraphAction;

public class UsageHistoryTableConfig extends ContentionLayout
{
    public UsageHistoryTableConfig(UsageHistoryView view)
    {
        super(view);
    }
    
    @Override
    protected void buildMenu(MenuBuilder builder)
    {
        ShowInGraphAction showInGraph = ((UsageHistoryView) getView()).getShowInGraphAction();
        builder.createItemLast(showInGraph, MenuBuilder.PRIORITY_LOW);
        
        // The action is added before the base class builds its own entries.
        super.buildMenu(builder);
    }
}
