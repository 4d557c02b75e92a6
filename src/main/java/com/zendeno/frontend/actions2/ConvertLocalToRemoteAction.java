/*
 * Sets the menu texts and returns type code 103; the inherited actionPerformed builds a Wizard
 * from that code and handles the session it produces.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendView;

public class ConvertLocalToRemoteAction extends WizardAction {
    public ConvertLocalToRemoteAction(FrontendView frontend) {
        super(frontend);
        putValue(NAME, "Convert Local Session to Remote");
        putValue(SHORT_DESCRIPTION, "Convert an existing local session to a remote session");
    }

    @Override
    protected int wizardType() { return 103; }
}
