package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.sessiondialogs.Screen;
import com.zendeno.frontend.trigger.TriggerWizard;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base for every trigger wizard page. buildUi runs inside the super constructor chain, so
 * fields of subclasses with initialisers are not yet set during component creation.
 */
public abstract class WizardPage extends Screen {
    public WizardPage(TriggerWizard wizard, String triggerName) {
        super(wizard, triggerName);
        buildUi();
    }

    /**
     * Indent of a control that belongs to the option above it.
     */
    protected static final int FIELD_GAP = radioButtonWidth;
    protected static final int labelGap = radioButtonWidth;

    /**
     * Shows the page's help text under the title.
     */
    protected JLabel helpLabel;

    /**
     * The page's controls; pages build them in createPanel or createContent.
     */
    protected JPanel createPanel() {
        return createContent();
    }

    protected JPanel createContent() {
        return new JPanel();
    }

    protected String getHelpText() {
        return getPhaseTitle();
    }

    @Override
    protected JComponent createBody() {
        return helpLabel;
    }

    public TriggerWizard getWizard() {
        return (TriggerWizard)super.getWizard();
    }

    /**
     * Refreshes the page's state and shows it; its data is loaded when the trigger is set (see
     * TriggerWizard.refreshPages), so what the user typed stays when the page is shown again.
     */
    public void activate() {
        refreshState();
        show();
    }

    protected boolean isOptional() {
        return false;
    }

    public boolean isSubPhase() {
        return false;
    }

    public boolean isInputValid() {
        return isPageValid();
    }

    /**
     * Next stores the page's values in the trigger once they are valid.
     */
    @Override
    protected boolean validateInput() {
        return isInputValid() && commit();
    }

    /**
     * OK (the finish button) checks all pages and stores this one, see
     * TriggerWizard.onPageValidated.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == finishButton) {
            getWizard().onPageValidated(this);
        } else {
            super.actionPerformed(e);
        }
    }

    public boolean isPageValid() {
        return true;
    }

    public void loadData() {
    }

    protected void storeData() {
    }

    public boolean commit() {
        // Page values are written into the trigger before the base commit runs. A failing base
        // commit still leaves the trigger modified.
        applyToTrigger();
        return super.finish();
    }

    protected void applyToTrigger() {
        storeData();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        helpLabel = new JLabel(getHelpText());
        finishButton.setEnabled(true);
    }

    @Override
    protected void layoutContent(GridBagConstraints constraints) {
        // Required pages stretch to fill the height, while optional ones keep their preferred
        // size.
        if (!isOptional()) {
            constraints.weighty = 1.0;
            constraints.fill = GridBagConstraints.BOTH;
        }
        constraints.insets.right = 5;
        add(createPanel(), constraints);
        constraints.insets.right = 0;
        constraints.gridy++;
    }

    public String getTitle() {
        return getPhaseTitle();
    }

    public String getPhaseTitle() {
        return getName();
    }

    public void refreshState() {
    }
}
