/*
 * Open-URL action for the URL passed in, labelled for the product web site; its two web icons are
 * constants inherited from the supertype.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.OpenUrlAction;

import java.net.URL;

public class WebsiteAction extends OpenUrlAction {
    public WebsiteAction(URL url) {
        super(url);
        putValue(NAME, "ZendeNo on the Web");
        putValue(SMALL_ICON, WEB_ICON_16);
        putValue("largeIcon", WEB_ICON_24);
        putValue(SHORT_DESCRIPTION, "Connects you to the ZendeNo web site");
    }
}
