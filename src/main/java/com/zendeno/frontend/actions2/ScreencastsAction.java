/*
 * Open-URL action preset with the application's screencasts URL, small and large icons and label
 * texts; the browser handling comes from OpenUrlAction.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.OpenUrlAction;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;

public class ScreencastsAction extends OpenUrlAction {
    private static final Icon SCREENCASTS_ICON = FrontendApplication.loadIcon("screencasts_16.png");
    private static final Icon SCREENCASTS_ICON_LARGE = FrontendApplication.loadIcon("screencasts_24.png");

    public ScreencastsAction() {
        // The URL is a constant of the application class, passed up when the action is built.
        super(FrontendApplication.SCREENCASTS_URL);
        putValue(NAME, "Screencasts for ZendeNo");
        putValue(SMALL_ICON, SCREENCASTS_ICON);
        putValue("largeIcon", SCREENCASTS_ICON_LARGE);
        putValue(SHORT_DESCRIPTION, "Opens a web browser with screencasts for ZendeNo from our blog");
    }
}
