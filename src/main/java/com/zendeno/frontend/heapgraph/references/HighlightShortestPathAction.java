/*
 * Layout action that only sets its name, tooltip and small and large icons for highlighting the
 * shortest path to the main node. All of its behaviour is inherited from AbstractLayoutAction.
 */
package com.zendeno.frontend.heapgraph.references;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.graph.layout.actions.AbstractLayoutAction;

import javax.swing.Icon;

public class HighlightShortestPathAction extends AbstractLayoutAction {

    /**
     * The icons are loaded once, when the class loads, and all instances share them.
     */
    private static final Icon largeHighlightIcon    = FrontendApplication.loadIcon("highlight_24.png");
    private static final Icon smallHighlightIcon    = FrontendApplication.loadIcon("highlight_16.png");

    public HighlightShortestPathAction() {
        putValue(NAME, "Highlight shortest path to main node");
        putValue(SHORT_DESCRIPTION, "Highlight shortest path to main node");
        putValue(SMALL_ICON, smallHighlightIcon);
        putValue("largeIcon", largeHighlightIcon);
    }
}
