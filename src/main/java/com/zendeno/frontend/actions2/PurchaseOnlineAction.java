/*
 * Open-URL action preset with the application's purchase URL, small and large icons and menu
 * texts; opening the browser is left to OpenUrlAction.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.OpenUrlAction;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;

public class PurchaseOnlineAction extends OpenUrlAction {
    private static final Icon PURCHASE_ICON = FrontendApplication.loadIcon("purchase_16.png");
    private static final Icon PURCHASE_ICON_LARGE = FrontendApplication.loadIcon("purchase_24.png");

    public PurchaseOnlineAction() {
        super(FrontendApplication.PURCHASE_URL);
        putValue(NAME, "Purchase ZendeNo Online");
        putValue(SMALL_ICON, PURCHASE_ICON);
        // "largeIcon" is a plain string key, not a standard Swing Action constant, stored beside
        // SMALL_ICON.
        putValue("largeIcon", PURCHASE_ICON_LARGE);
        putValue(SHORT_DESCRIPTION, "Opens a web browser with the online shop for ZendeNo");
    }
}
