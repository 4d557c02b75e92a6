/*
 * Shows the final wizard page, which contains only a completion message. Every navigation button
 * is disabled except Finish, so the wizard can only be closed from here.
 */
package com.zendeno.frontend.dialogs.setup.pages;

import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.Box;

public class SetupCompletePage extends SetupPage {

    /* constants ================================================================================ */

    private static final String CLASS_NAME = SetupCompletePage.class.getName();

    /* constructors ============================================================================= */

    public SetupCompletePage(SetupWizard aWizard) {
        super(aWizard, CLASS_NAME);

        buildUi();
    }

    /* implementation of SetupPage ============================================================== */

    @Override
    protected String getTitle() {
        return "Setup is completed";
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        // Leaves Finish as the only enabled button, so the user can neither go back nor cancel
        // after setup is complete.
        nextButton.setEnabled(false);
        backButton.setEnabled(false);
        finishButton.setEnabled(true);
        cancelButton.setEnabled(false);
    }

    @Override
    protected void layoutContent(GridBagConstraints aGridBagConstraints) {

        // No gridy advance follows, because this text is the last content on the page.
        InstructionText.add(this, 
            "Setup has been completed successfully.\n\n" +
            "To get an overview of the capabilities of ZendeNo, we recommend to run the demo sessions " +
            "available in the \"Start center\" dialog which will appear right after closing the setup wizard.\n\n" +
            "The ZendeNo development team wishes you a pleasant profiling experience.", aGridBagConstraints);
    }

    /**
     * Lists the back and next buttons with a 5-pixel gap; finish and cancel are not among them.
     */
    protected Component[] getButtonComponents() {
        return new Component[] { backButton, Box.createHorizontalStrut(5), nextButton};
    }

}
