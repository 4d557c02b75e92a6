/*
 * Wizard action that adds only its labels and the wizard type code it gives to the shared wizard
 * flow in WizardAction.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendView;

public class ConvertLocalToOfflineAction extends WizardAction {
    public ConvertLocalToOfflineAction(FrontendView frontend) {
        super(frontend);
        putValue(NAME, "Convert Local Session to Offline");
        putValue(SHORT_DESCRIPTION, "Convert an existing local session to an offline session");
    }

    @Override
    protected int wizardType() { return 104; }
}
