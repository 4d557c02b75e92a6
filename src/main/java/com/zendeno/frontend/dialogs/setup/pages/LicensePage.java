/*
 * Shows a wizard page that asks for a license or evaluation key, with a link to the vendor website
 * for obtaining one. Key entry and checking are handled by a LicenseKeyErrorHandler panel created
 * in createButtons. actionPerformed blocks Next while the panel reports an invalid key. The panel
 * is refreshed each time the page is activated and reset each time it is left.
 */
package com.zendeno.frontend.dialogs.setup.pages;

import com.ui.widgets.ActionLabel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.actions2.WebsiteAction;
import com.zendeno.frontend.license.LicenseKeyErrorHandler;
import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

public class LicensePage extends SetupPage {

    /* instance members ========================================================================= */

    private LicenseKeyErrorHandler licensePanel;

    /* constants ================================================================================ */

    private static final String CLASS_NAME = LicensePage.class.getName();


    /* constructors ============================================================================= */

    public LicensePage(SetupWizard aWizard) {
        super(aWizard, CLASS_NAME);
        buildUi();
    }

    /* implementation of ActionListener ========================================================= */

    @Override
    public void actionPerformed(ActionEvent aEvent) {

        // check licence key
        if (!(aEvent.getSource() == nextButton && !licensePanel.isKeyValid())) {
            // Forwarded in every case except Next with an invalid key, where the event is dropped
            // and the page stays; back, cancel and other events always pass.
            super.actionPerformed(aEvent);
        }
    }


    /* implementation of SetupPage ============================================================== */

    @Override
    public void onActivate() {
        // Refreshes the key panel on each activation, so it reflects the current key state.
        licensePanel.refresh();
    }

    /** Called when the wizard leaves this page. */
    public void onDeactivate() {
        // The key panel is reset, so the next onActivate refreshes a reset panel.
        licensePanel.reset();
    }

    @Override
    protected String getTitle() {
        return "Enter license key";
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        // The handler receives the wizard, likely to use as the owner of any messages it shows.
        licensePanel = new LicenseKeyErrorHandler(getWizard());
    }

    @Override
    protected void layoutContent(GridBagConstraints aGridbagConstraints) {
        InstructionText.add(this, "In order to run ZendeNo, a valid license key or an evaluation key " +
                           "is required. If you don't have a key, please visit our website at", aGridbagConstraints);

        // Centers the link at its natural size instead of stretching it across the row.
        aGridbagConstraints.anchor = GridBagConstraints.CENTER;
        aGridbagConstraints.fill = GridBagConstraints.NONE;
        aGridbagConstraints.weightx = 1.0;

        // The label shows a fixed text, while the action opens FrontendApplication.TRIAL_URL.
        add(new ActionLabel("www.vendor.example", new WebsiteAction(FrontendApplication.TRIAL_URL)), aGridbagConstraints);
        ++aGridbagConstraints.gridy;

        InstructionText.add(this, "to get a free evaluation key immediately or to purchase a license. " +
                           "Discounted upgrades from previous versions are available.\n", aGridbagConstraints);

        // The key panel fills its cell horizontally, and with weighty 0 it gets no extra vertical
        // space.
        aGridbagConstraints.fill = GridBagConstraints.BOTH;
        aGridbagConstraints.weighty = 0;
        add(licensePanel, aGridbagConstraints);
        ++aGridbagConstraints.gridy;
    }

    @Override
    protected boolean isVerticalFill() {
        return true;
    }
}
