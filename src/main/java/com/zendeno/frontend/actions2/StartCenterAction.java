/*
 * Toolbar action that shows the start center by calling runWindowLoop on the frontend it was built
 * with. It carries small and large icons and a two-part toolbar label.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class StartCenterAction extends ToolbarAction {
    private static final Icon START_ICON = FrontendApplication.loadIcon("startcenter_16.png");
    private static final Icon START_ICON_LARGE = FrontendApplication.loadIcon("startcenter_24.png");

    private FrontendView frontend;

    public StartCenterAction(FrontendView frontend) {
        this.frontend = frontend;
        putValue(NAME, "Start Center");
        // The toolbar text is given as two separate words instead of the single NAME string.
        putValue("toolbarText", new String[] {"Start", "Center"});
        putValue(SMALL_ICON, START_ICON);
        putValue("largeIcon", START_ICON_LARGE);
        putValue(SHORT_DESCRIPTION, "Show the start center");
    }

    public void actionPerformed(ActionEvent e) {
        frontend.runWindowLoop();
    }
}
