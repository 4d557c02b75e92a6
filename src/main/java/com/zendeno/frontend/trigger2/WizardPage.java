package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.sessiondialogs.Screen;
import com.zendeno.frontend.trigger.TriggerWizard;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;

/**
 * Base for every trigger wizard page. initComponents runs inside the super constructor chain, so
 * fields of subclasses with initialisers are not yet set during component creation.
 */
public abstract class WizardPage extends Screen {
    public WizardPage(TriggerWizard wizard, String triggerName) {
        super(wizard, triggerName);
        initComponents();
    }

    protected abstract JPanel createPanel();

    public TriggerWizard getWizard() {
        return (TriggerWizard)getOwner();
    }

    @Override
    public boolean commit() {
        // Page values are written into the trigger before the base commit runs. A failing base
        // commit still leaves the trigger modified.
        applyToTrigger();
        return super.commit();
    }

    protected void applyToTrigger() {
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        okButton.setEnabled(true);
    }

    @Override
    protected void layoutPanel(GridBagConstraints constraints) {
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

    public String getPhaseTitle() {
        return getName();
    }

    public void refreshState() {
    }
}
