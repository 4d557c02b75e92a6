/*
 * Toolbar action that forwards to UsageHistoryView.showSelectedInGraph. Its icons are loaded once
 * per class, and each instance starts disabled until the view's onEmptySelection enables it.
 */
package com.zendeno.frontend.views.monitors.usage.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.monitors.usage.UsageHistoryView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ShowInGraphAction extends ToolbarAction
{
    /**
     * Static fields, so both icons load when the class is initialized and every instance shares
     * them.
     */
    private static final Icon SMALL_ICON = FrontendApplication.loadIcon("create_graph_selected_16.png");
    private static final Icon LARGE_ICON = FrontendApplication.loadIcon("create_graph_selected_24.png");
    
    private UsageHistoryView view;

    public ShowInGraphAction(UsageHistoryView view)
    {
        this.view = view;
        
        putValue(Action.NAME, "Show Selection In Locking History Graph");
        putValue(Action.SHORT_DESCRIPTION, "Show the currently selected entry in the locking history graph");
        putValue("SmallIcon", SMALL_ICON);
        putValue("largeIcon", LARGE_ICON);
        
        // Two strings, "Show In" and "Graph", stored under toolbarText for the toolbar label.
        String[] toolbarText = new String[] { "Show In", "Graph" };
        putValue("toolbarText", toolbarText);
        
        // Disabled at creation; the view's onEmptySelection override enables it.
        setEnabled(false);
    }
    
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        view.showSelectedInGraph();
    }
}
