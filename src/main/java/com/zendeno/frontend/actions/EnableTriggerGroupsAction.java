/*
 * A toolbar action, disabled at start, that passes each click straight to the session window's
 * enableTriggerGroups method. It uses the shared default icon and sets no large icon or toolbar
 * text.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class EnableTriggerGroupsAction extends ToolbarAction {

    private SessionWindow frame;

    public EnableTriggerGroupsAction(SessionWindow frame) {
        this.frame = frame;

        putValue(Action.NAME, "Enable Trigger Groups");
        putValue(Action.SMALL_ICON, FrontendApplication.defaultIcon);
        putValue(Action.SHORT_DESCRIPTION, "Enable trigger groups");

        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        frame.enableTriggerGroups();
    }

}
