/*
 * Shows a wizard page where the user picks an IDE to integrate with, using an IdeSelectionPanel
 * bound to the wizard. The panel is created in createButtons and placed in layoutContent. canLeave
 * guards navigation: after the superclass check passes, it asks for confirmation when an IDE is
 * chosen but the integration has not been run.
 */
package com.zendeno.frontend.dialogs.setup.pages;

import com.zendeno.frontend.sessiondialogs.settings.IdeSelectionPanel;
import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;
import com.zendeno.frontend.FrontendApplication;

import java.awt.GridBagConstraints;

public class IdeIntegrationPage extends SetupPage {

    /* instance members ========================================================================= */

    private IdeSelectionPanel ideIntegrationPanel;


    /* constants ================================================================================ */

    private static final String CLASS_NAME = IdeIntegrationPage.class.getName();


    /* constructors ============================================================================= */

    public IdeIntegrationPage(SetupWizard aWizard) {
        super(aWizard, CLASS_NAME);

        buildUi();
    }


    /* implementation of SetupPage ============================================================== */

    @Override
    protected String getTitle() {
        return "IDE Integration";
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        
        // The panel receives the wizard itself, unlike the browser panel, which is built without
        // arguments.
        ideIntegrationPanel = new IdeSelectionPanel(getWizard());
    }

    @Override
    public boolean canLeave() {
        // The superclass veto is checked first, so the confirmation dialog is never shown when
        // leaving is already refused.
        if ( !super.canLeave()) {
            return false;
        }

        // Only the case "IDE chosen but not integrated" needs a question; choosing no IDE, or
        // having integrated, leaves freely.
        if ( !ideIntegrationPanel.isNoIdeSelected() && !ideIntegrationPanel.isIntegrated()) {
            // the user has selected an IDE but hasn't clicked the "integrate" button

            String question = "You have selected an IDE but not clicked on the \"Integrate\" button.\n\n" +
                    		  "Do you really want to proceed to the next screen without performing an integration?";

            String[] options = { "Yes, Proceed", "No, Stay Here" };

            int answer = FrontendApplication.askOption2(this, question, options, 3);

            // Option index 0 is "Yes, Proceed", so only that answer lets the wizard leave; any
            // other returned value keeps the user on this page.
            return (answer == 0);
        }

        return true;
    }

    @Override
    protected void layoutContent(GridBagConstraints aGridBagConstraints) {

        InstructionText.add(this, "In addition to the standalone installation, ZendeNo can be integrated into several IDEs.\n",
            aGridBagConstraints);

        aGridBagConstraints.weightx = 1.0;
        aGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(ideIntegrationPanel, aGridBagConstraints);

        // Moves to the next grid row so content added later does not overlap the panel.
        aGridBagConstraints.gridy++;
    }

    @Override
    protected boolean isVerticalFill() {
        return true;
    }

}
