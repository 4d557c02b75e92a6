package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Shows the contents of the help.
 */
public class HelpContentsAction extends ToolbarAction {
    private static final Icon HELP_ICON_LARGE = FrontendApplication.loadIcon("help_24.png");
    private static final String HELP_KEY = "zendeno.help";

    private FrontendView frontend;

    public HelpContentsAction(FrontendView frontend) {
        this.frontend = frontend;
        putValue(NAME, "Help Contents");
        putValue(SMALL_ICON, FrontendApplication.HELP_ICON);
        // "largeIcon" is not a Swing Action constant; the 24-pixel icon is kept under it next to
        // the 16-pixel SMALL_ICON.
        putValue("largeIcon", HELP_ICON_LARGE);
        putValue(SHORT_DESCRIPTION, "Show the help contents");
    }

    public void actionPerformed(ActionEvent e) {
        // The help opens at the zendeno.help entry, with the window's root pane as its parent.
        FrontendApplication.showHelp(frontend.getRootPane(), HELP_KEY);
    }
}
