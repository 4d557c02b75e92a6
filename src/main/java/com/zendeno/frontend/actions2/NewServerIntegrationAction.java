/*
 * Wizard action for a server integration; type code 0 selects the Wizard that WizardAction creates
 * and shows.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendView;

public class NewServerIntegrationAction extends WizardAction {
    public NewServerIntegrationAction(FrontendView frontend) {
        super(frontend);
        putValue(NAME, "New Server Integration");
        putValue(SHORT_DESCRIPTION, "Configure a new application server integration");
    }

    @Override
    protected int wizardType() { return 0; }

}
