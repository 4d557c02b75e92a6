/*
 * BooleanFlagOptionAction set up for incoming references, with its own name, tooltip and small and
 * large icons.
 */
package com.zendeno.frontend.heapgraph.references;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.graph.layout.actions.BooleanFlagOptionAction;

import javax.swing.Icon;

public class ShowIncomingReferencesAction extends BooleanFlagOptionAction {

    private static final Icon largePreviousIcon    = FrontendApplication.loadIcon("element_previous_24.png");
    private static final Icon smallPreviousIcon    = FrontendApplication.loadIcon("element_previous_16.png");

    public ShowIncomingReferencesAction() {
        // The flag pair (true, false) is the reverse of ShowOutgoingReferencesAction's (false,
        // true); BooleanFlagOptionAction decides what each flag means.
        super(true, false);

        putValue(NAME, "Show Incoming References");
        putValue(SMALL_ICON, smallPreviousIcon);
        putValue("largeIcon", largePreviousIcon);
        putValue(SHORT_DESCRIPTION, "Show all objects referencing the the currently selected object.");
    }
}
