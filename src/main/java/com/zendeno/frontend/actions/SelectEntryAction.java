/*
 * A menu-style action for one dockable view. The view's name serves as both the label and the
 * tooltip, and a click asks the section panel to select the section that holds that view.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.EmptyIcon;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.DockableView;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class SelectEntryAction extends ToolbarAction {

    /**
     * One blank 32 by 16 icon is shared by every instance, so all entries get the same icon size.
     */
    private static final Icon blankIcon = new EmptyIcon(32, 16);

    private SessionWindow frame;
    private DockableView<SessionWindow> view;

    public SelectEntryAction(SessionWindow frame, DockableView<SessionWindow> view) {
        this.frame = frame;
        this.view = view;

        String name = view.getName();

        putValue(Action.NAME, name);
        putValue(Action.SMALL_ICON, blankIcon);
        putValue(Action.SHORT_DESCRIPTION, name);
    }

    public void actionPerformed(ActionEvent e) {
        frame.getSectionPanel().selectSectionFor(view);
    }

}
