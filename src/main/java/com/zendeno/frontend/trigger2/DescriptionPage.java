/*
 * Lets the user choose between an automatic and a manual trigger description and enter the manual
 * text. The radio group decides whether the text field is enabled, both on load and on every radio
 * click. storeData saves the chosen mode and the trimmed text, and validation requires text only
 * in manual mode.
 */
package com.zendeno.frontend.trigger2;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.EnumRadioGroup;
import com.A.A.B.undo.BaseTextField;
import com.zendeno.frontend.trigger.TriggerWizard;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerMode;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The wizard page for specifying the description of the trigger
 */
public class DescriptionPage extends WizardPage {
    private static final String pageName = DescriptionPage.class.getName();

    private EnumRadioGroup<TriggerMode> modeSelector;
    private JTextField descriptionField;

    public DescriptionPage(TriggerWizard wizard) {
        super(wizard, pageName);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        // Radio clicks are handled here, and every other event goes to the base wizard page.
        if (modeSelector.containsButton(source)) {
            updateEnabledState();
        } else super.actionPerformed(ev);
    }

    @Override
    protected String getHelpText() {
        return "Set description for this trigger";
    }

    @Override
    public String getPhaseTitle() {
        return "Description";
    }

    @Override
    public void loadData() {
        super.loadData();
        Trigger trigger = getTrigger();
        modeSelector.select(trigger.getDescriptionType());
        descriptionField.setText(trigger.getManualDescription());

        // Needed after loading so the field's enabled state matches the loaded mode without
        // waiting for a click.
        updateEnabledState();
    }

    @Override
    public boolean isPageValid() {
        // Automatic mode short-circuits the text check. With AUTOMATIC selected and an empty
        // field, only the base check decides. With MANUAL selected, checkNotEmpty must also accept
        // the description field.
        return (modeSelector.getSelectedValue() == TriggerMode.AUTOMATIC || checkNotEmpty(pageName, descriptionField, "description")) && super.isPageValid();
    }

    @Override
    protected void storeData() {
        super.storeData();
        Trigger trigger = getTrigger();

        trigger.setDescriptionType(modeSelector.getSelectedValue());
        // The manual text is saved, trimmed, even in automatic mode, so loadData puts it back into
        // the field when the user switches to manual later.
        trigger.setManualDescription(descriptionField.getText().trim());
    }

    private Trigger getTrigger() {
        return getWizard().getTrigger();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        modeSelector = new EnumRadioGroup<>(TriggerMode.values());
        descriptionField = new BaseTextField();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        modeSelector.addActionListenerToAll(this);
    }

    @Override
    protected JPanel createContent() {
        JPanel content = new JPanel(new MigLayout("fillx, insets 0, wrap", "[grow]", "[][]0[]0[]"));
        CompactTextArea labelArea = new CompactTextArea("The description is displayed in the list of triggers.\n\nBy default, the trigger has an automatic " +
                "description. If you have many triggers or if you create trigger sets, you can enter an alternative description to document the purpose of this trigger.\n\n");
        content.add(labelArea, "growx");
        content.add(modeSelector.getButton(TriggerMode.AUTOMATIC));
        content.add(modeSelector.getButton(TriggerMode.MANUAL));
        // Indented by FIELD_GAP so the field sits under the manual option it belongs to.
        content.add(descriptionField, "growx, gapbefore " + FIELD_GAP);
        return content;
    }

    private void updateEnabledState() {
        // The field is editable only for MANUAL, and any other selected value disables it.
        descriptionField.setEnabled(modeSelector.getSelectedValue() == TriggerMode.MANUAL);
    }
}
