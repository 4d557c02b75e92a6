/*
 * Toolbar action that switches a DockableView between docked and undocked. After each switch it
 * relabels itself so that its name and icons offer the opposite move. Every label and icon change
 * goes through putValue, and the large icon is stored under the "largeIcon" key.
 */
package com.zendeno.frontend.views.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.DockableView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class DockAction extends ToolbarAction
{
    private static final Icon undockSmallIcon = FrontendApplication.loadIcon("view_undock_16.png");
    private static final Icon undockLargeIcon = FrontendApplication.loadIcon("view_undock_24.png");
    private static final Icon dockSmallIcon = FrontendApplication.loadIcon("view_dock_16.png");
    private static final Icon dockLargeIcon = FrontendApplication.loadIcon("view_dock_24.png");

    private DockableView view;

    public DockAction(DockableView dockable)
    {
        this.view = dockable;
        // Always starts with the Undock label and icons, without asking the view for its current
        // state.
        showUndockedState();
    }

    public void actionPerformed(ActionEvent e)
    {
        // The state is flipped first and then read back, so the label follows what the view
        // reports after the change: an undocked view shows Dock, a docked one shows Undock.
        view.setUndocked(!view.isUndocked());
        if (view.isUndocked()) {
            showDockedState();
        }
        else {
            showUndockedState();
        }
    }

    public void showDockedState()
    {
        putValue(Action.NAME, "Dock View");
        putValue(Action.SMALL_ICON, dockSmallIcon);
        putValue("largeIcon", dockLargeIcon);
    }

    public void showUndockedState()
    {
        putValue(Action.NAME, "Undock View");
        putValue(Action.SMALL_ICON, undockSmallIcon);
        putValue("largeIcon", undockLargeIcon);
    }
}
