/*
 * A two-state toggle that freezes and unfreezes the session views while profiling goes on. The
 * state field records which face the button shows: UNFROZEN_STATE offers Freeze and FROZEN_STATE
 * offers Unfreeze. showFreeze and showUnfreeze set state together with the labels. A click
 * switches the face first, then calls the session controller, then sets the status bar.
 */
package com.zendeno.frontend.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ProfilingStatusBar;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class FreezeAction extends ToolbarAction {

    /**
     * The small icons are public while the large ones are private, so only the small icons can be
     * reached from other classes.
     */
    public static final Icon unfreezeSmallIcon = FrontendApplication.loadIcon("unfreeze_16.png");
    public static final Icon freezeSmallIcon = FrontendApplication.loadIcon("freeze_16.png");

    private static final Icon unfreezeLargeIcon = FrontendApplication.loadIcon("unfreeze_24.png");
    private static final Icon freezeLargeIcon = FrontendApplication.loadIcon("freeze_24.png");

    private static final int UNFROZEN_STATE = 1;
    private static final int FROZEN_STATE = 2;

    private SessionWindow frame;
    private int state;

    public FreezeAction(SessionWindow frame) {
        this.frame = frame;

        showFreeze();
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        FrontendSessionController sessionController = frame.getSessionController();
        ProfilingStatusBar statusBar = frame.getStatusBar();

        if (state == UNFROZEN_STATE) {
            showUnfreeze();
            // refreshViews is called while the controller is not yet frozen. ReloadDataAction
            // keeps the same order when it refreshes a frozen session.
            sessionController.refreshViews();
            sessionController.freeze();
            // The status bar gets the code 3 after freezing and 1 after unfreezing, in both cases
            // only after the controller call has returned.
            statusBar.setState(3);
        } else if (state == FROZEN_STATE) {
            showFreeze();
            sessionController.unfreeze();
            statusBar.setState(1);
        }
    }

    public void showFreeze() {
        state = UNFROZEN_STATE;
        putValue(Action.NAME, "Freeze Session");
        putValue("toolbarText", "Freeze");
        putValue(Action.SMALL_ICON, freezeSmallIcon);
        putValue("largeIcon", freezeLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Freeze views and continue profiling in the background");
    }

    public void showUnfreeze() {
        state = FROZEN_STATE;
        putValue(Action.NAME, "Unfreeze Session");
        putValue("toolbarText", "Unfreeze");
        putValue(Action.SMALL_ICON, unfreezeSmallIcon);
        putValue("largeIcon", unfreezeLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Unfreeze views and show continuous profiling data");
    }

}
