/*
 * Labels a WizardAction and supplies type code 105, which WizardAction passes to the Wizard
 * constructor; the base class shows the wizard and opens the resulting session.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendView;

public class ConvertLocalToRedistributedAction extends WizardAction {
    public ConvertLocalToRedistributedAction(FrontendView frontend) {
        super(frontend);
        putValue(NAME, "Convert Local Session to Redistributed Session");
        putValue(SHORT_DESCRIPTION, "Convert an existing local session to a session that can be redistributed");
    }

    @Override
    protected int wizardType() { return 105; }
}
