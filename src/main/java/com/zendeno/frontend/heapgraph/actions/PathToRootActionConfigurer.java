/*
 * Gives any ToolbarAction the same name, tooltip and pair of icons, so every action it configures
 * looks alike.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Action;
import javax.swing.Icon;

public class PathToRootActionConfigurer {

    /**
     * The icons are loaded once, when the class loads, and every configured action shares them.
     */
    private static final Icon largeIcon = FrontendApplication.loadIcon("path_to_root_24.png");
    private static final Icon smallIcon = FrontendApplication.loadIcon("path_to_root_16.png");

    public static void configure(ToolbarAction action) {
        action.putValue(Action.NAME, "Show Paths To GC Root");
        action.putValue(Action.SHORT_DESCRIPTION, "Show a path to garbage collector roots for the selected object.");
        action.putValue(Action.SMALL_ICON, smallIcon);
        // "largeIcon" is a plain string key, not one of the Swing Action constants.
        action.putValue("largeIcon", largeIcon);
    }
}
