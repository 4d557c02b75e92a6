/*
 * Lets the user give the trigger a group ID. refreshState copies the trigger's flag and ID into a
 * checkbox and a text field, and applyToTrigger writes them back with the ID trimmed. The field is
 * editable only while the checkbox is ticked, and validation demands a non-empty ID only in that
 * case.
 */
package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger.TriggerWizard;
import com.ui.widgets.CompactTextArea;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class GroupIdPage extends WizardPage {
    private static final String PAGE_ID = GroupIdPage.class.getName();

    private JCheckBox enableCheckBox;
    private JTextField groupIdField;

    public GroupIdPage(TriggerWizard wizard) {
        super(wizard, PAGE_ID);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == enableCheckBox)
            updateFieldState();
        else
            super.actionPerformed(e);
    }

    @Override
    protected String getHelpText() {
        return "Set group ID";
    }

    @Override
    public String getPhaseTitle() {
        return "Group ID";
    }

    @Override
    public void refreshState() {
        super.refreshState();
        Trigger trigger = getTrigger();
        enableCheckBox.setSelected(trigger.isUseGroupId());
        groupIdField.setText(trigger.getGroupId());
        updateFieldState();
    }

    @Override
    public boolean isInputValid() {
        // Example: with the checkbox off and the field empty, this page's own check passes. With
        // the checkbox on and the field empty, checkNotEmpty fails and the base check is never
        // reached.
        return (
                !enableCheckBox.isSelected() ||
                checkNotEmpty(PAGE_ID, groupIdField, "group ID")
               ) &&
               super.isInputValid();
    }

    @Override
    protected void applyToTrigger() {
        super.applyToTrigger();
        Trigger trigger = getTrigger();
        trigger.setUseGroupId(enableCheckBox.isSelected());
        // The ID is stored even while the checkbox is off, so a value typed before unticking stays
        // in the trigger.
        trigger.setGroupId(groupIdField.getText().trim());
    }

    private Trigger getTrigger() {
        return getWizard().getTrigger();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        enableCheckBox = new JCheckBox("Set Group ID for this trigger:");
        groupIdField = new JTextField();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Only the checkbox needs a listener here; ticking it goes through actionPerformed to
        // updateFieldState.
        enableCheckBox.addActionListener(this);
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[][grow]", "[]"));

        panel.add(new CompactTextArea(
                "You can use the controller API or in the ZendeNo MBean to enable and disable sets of triggers " +
                "with the same group ID.\n\n" +
                "If you wish to enable or disable this trigger in that way, please configure " +
                "a group ID below.\n\n"
                ), "span, growx, wrap");
        panel.add(enableCheckBox);
        panel.add(groupIdField, "wrap, growx");

        return panel;
    }

    private void updateFieldState() {
        groupIdField.setEnabled(enableCheckBox.isSelected());
    }
}
