/*
 * Last page of the wizard, reached through TriggerType.showDefaultPage once every page passes
 * validation. Its OK button confirms the trigger and hides the wizard without checking again. Back
 * is disabled, so the user cannot leave this page for an earlier one.
 */
package com.zendeno.frontend.trigger2;

import com.install4j.runtime.util.DisplayTextArea;
import com.zendeno.frontend.trigger.TriggerWizard;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FinishPage extends WizardPage {
    private static final String PAGE_ID = FinishPage.class.getName();

    public FinishPage(TriggerWizard wizard) {
        super(wizard, PAGE_ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // OK skips WizardPage's handler, which would run onPageValidated again. Any other source
        // goes to the normal handling.
        if (e.getSource() == finishButton) {
            getWizard().confirm();
            getWizard().setVisible(false);
        }
        else
            super.actionPerformed(e);
    }

    @Override
    public String getPhaseTitle() {
        return "Finished";
    }

    @Override
    protected String getHelpText() {
        return "Trigger configuration completed";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // This runs after the base has created the buttons, so disabling Back and relabelling the
        // finish button act on the real controls.
        backButton.setEnabled(false);
        finishButton.setText("OK");
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0"));

        DisplayTextArea textArea = new DisplayTextArea();
        textArea.setText("The trigger configuration has been completed successfully. " +
                "If you click OK, the trigger will be updated in the list of triggers.\n\n" +
        		"Please note that if the session is currently active, you will have to restart the profiled application " +
        		"in order to make the new settings effective.");
        panel.add(textArea, "growx, wmin 0");

        return panel;
    }
}
