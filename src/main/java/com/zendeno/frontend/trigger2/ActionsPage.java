/*
 * Wizard page that holds the actions table for the trigger being edited. loadData hands the
 * trigger's actions to the table and storeData writes the table's items back. The page counts as
 * valid only when validateAll on the table succeeds.
 */
package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.trigger.TriggerWizard;
import com.zendeno.frontend.trigger.action.ActionsTablePage;
import com.zendeno.frontend.trigger3.Trigger;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The wizard page for configuring actions
 */
public class ActionsPage extends WizardPage {
    /**
     * The class name serves as this page's phase name, which addAction passes to selectPhase.
     */
    private static final String pageName = ActionsPage.class.getName();

    private ActionsTablePage actionsTable;

    public ActionsPage(TriggerWizard wizard) {
        super(wizard, pageName);
    }

    @Override
    protected String getHelpText() {
        return "Configure actions for this trigger";
    }

    @Override
    public String getPhaseTitle() {
        return "Actions";
    }

    @Override
    public void loadData() {
        super.loadData();
        actionsTable.setItems(getTrigger().getActions());
    }

    @Override
    protected void storeData() {
        super.storeData();
        getTrigger().setActions(actionsTable.getItems());
    }

    private Trigger getTrigger() {
        return getWizard().getTrigger();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The table gets this page as its parent, so it can reach the wizard and call addAction.
        actionsTable = new ActionsTablePage(this);
    }

    @Override
    protected JPanel createContent() {
        JPanel content = new JPanel(new MigLayout("fillx, wrap, insets 0", "[]", "[][grow]"));
        content.add(new JLabel("Configured actions:"));
        content.add(actionsTable, "grow");
        return content;
    }

    @Override
    protected boolean isOptional() {
        return false;
    }

    @Override
    public boolean isPageValid() {
        return actionsTable.validateAll();
    }

    /**
     * Called by the table from prepareFocus to bring the wizard to this page's phase.
     */
    public void addAction() {
        getWizard().selectPhase(pageName);
    }
}
