package com.zendeno.frontend.actions2;

import com.zendeno.frontend.window.ApplicationWindow;

/**
 * Opens the wizard for a new remote application integration.
 */
public class NewRemoteIntegrationAction extends WizardAction {
    public NewRemoteIntegrationAction(ApplicationWindow frontend) {
        super(frontend);
        putValue(NAME, "New Remote Integration");
        putValue(SHORT_DESCRIPTION, "Configure a new remote application integration");
    }

    @Override
    protected int wizardType() { return 101; }

}
