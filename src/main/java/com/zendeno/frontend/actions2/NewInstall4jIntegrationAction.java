/*
 * Labels the action and returns type code 106, which the inherited actionPerformed hands to a new
 * Wizard before processing its session.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendView;

public class NewInstall4jIntegrationAction extends WizardAction {
    public NewInstall4jIntegrationAction(FrontendView frontend) {
        super(frontend);
        putValue(NAME, "New install4j/exe4j Project Integration");
        putValue(SHORT_DESCRIPTION, "Configure a new install4j/exe4j project integration");
    }

    @Override
    protected int wizardType() { return 106; }
}
