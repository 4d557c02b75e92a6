/*
 * BooleanFlagOptionAction set up for outgoing references, with its own name, tooltip and small and
 * large icons.
 */
package com.zendeno.frontend.heapgraph.references;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.graph.layout.actions.BooleanFlagOptionAction;

import javax.swing.Icon;

public class ShowOutgoingReferencesAction extends BooleanFlagOptionAction {

    private static final Icon largeNextIcon    = FrontendApplication.loadIcon("element_next_24.png");
    private static final Icon smallNextIcon    = FrontendApplication.loadIcon("element_next_16.png");

    public ShowOutgoingReferencesAction() {
        // (false, true) mirrors ShowIncomingReferencesAction's (true, false); if one pair changes,
        // the other should change with it.
        super(false, true);

        putValue(NAME, "Show Outgoing References");
        putValue(SMALL_ICON, smallNextIcon);
        putValue("largeIcon", largeNextIcon);
        putValue(SHORT_DESCRIPTION, "Show all objects referenced by the currently selected object.");
    }
}
