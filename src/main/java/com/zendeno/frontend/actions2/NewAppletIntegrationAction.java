/*
 * Wizard action for an applet integration, giving the label texts and type code 102 to the
 * inherited wizard flow.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendView;

public class NewAppletIntegrationAction extends WizardAction {
    public NewAppletIntegrationAction(FrontendView frontend) {
        super(frontend);
        putValue(NAME, "New Applet Integration");
        putValue(SHORT_DESCRIPTION, "Configure a new Java browser plugin integration");
    }

    @Override
    protected int wizardType() { return 102; }
}
