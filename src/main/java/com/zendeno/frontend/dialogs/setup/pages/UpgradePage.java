/*
 * Shows the wizard's welcome page. Back is hidden, and when the page is constructed with the
 * upgrading flag it adds a sentence naming the installed version and the target version. A general
 * description of the wizard follows in either case.
 */
package com.zendeno.frontend.dialogs.setup.pages;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;

import java.awt.GridBagConstraints;

/**
 * Welcome page for setup wizard
 */
public class UpgradePage extends SetupPage {

    /* instance members ========================================================================= */

    private boolean upgrading;


    /* constants ================================================================================ */

    private static final String CLASS_NAME = UpgradePage.class.getName();

    /**
     * The upgrade sentence is put together as this prefix, the installed version, then the suffix.
     */
    private static final String UPGRADE_PREFIX = "You are about to upgrade ZendeNo " +
            "from version ";

    private static final String UPGRADE_SUFFIX = " to version 6.0.2.";


    /* constructors ============================================================================= */

    public UpgradePage(SetupWizard aWizard, boolean aUpgrading) {
        super(aWizard, CLASS_NAME);

        // Must be assigned before buildUi, because layoutContent reads this flag while building
        // the page.
        upgrading = aUpgrading;

        buildUi();
    }


    /* implementation of SetupPage ============================================================== */

    @Override
    protected String getTitle() {
        return "Welcome to ZendeNo!";
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        // Hidden rather than disabled, so no back button appears at all on this page.
        backButton.setVisible(false);
    }
    
    @Override
    protected void layoutContent(GridBagConstraints aGridBagConstraints) {

        // The version sentence appears only for an upgrade; a fresh install sees just the general
        // text below.
        if (upgrading) {

            StringBuilder text = new StringBuilder(UPGRADE_PREFIX);
            // With a current version of 5.1 the line reads "You are about to upgrade ZendeNo
            // from version 5.1 to version 6.0.2."
            text.append(ApplicationContext.getInstance().getVersion());
            text.append(UPGRADE_SUFFIX);
            // Adds a line break, separating the upgrade sentence from the general text that
            // follows.
            text.append("\n");

            InstructionText.add(this, text.toString(), aGridBagConstraints);
        }

        // Shown both for upgrades and for fresh installs.
        InstructionText.add(this, 
            "This setup wizard collects all pieces of information which are necessary to create " +
            "and run new profiling sessions.\n\n" +

            "You can modify all settings and repeat IDE integrations at any later time in the " +
            "\"General settings\" dialog.\n\n", aGridBagConstraints);
    }

}
