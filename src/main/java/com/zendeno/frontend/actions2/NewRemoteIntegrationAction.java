/*
 * Wizard action for a remote integration; type code 101 selects the Wizard that WizardAction
 * builds and shows.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendView;

public class NewRemoteIntegrationAction extends WizardAction {
    public NewRemoteIntegrationAction(FrontendView frontend) {
        super(frontend);
        putValue(NAME, "New Remote Integration");
        putValue(SHORT_DESCRIPTION, "Configure a new remote application integration");
    }

    @Override
    protected int wizardType() { return 101; }

}
