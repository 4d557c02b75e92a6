/*
 * Lets the user pick a trigger type from a combo box that starts with a "Choose one" placeholder.
 * Each selection refreshes a titled description of the type and runs onTypeChanged. That check
 * rejects a one-shot type already present among the wizard's triggers, and once the type's pages
 * are defined it asks before switching kinds. The last accepted type is kept as a client property
 * on the combo so a rejected choice can be rolled back, and the updating flag keeps loadData's own
 * selection from being checked.
 */
package com.zendeno.frontend.trigger2;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.YesNo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.trigger.TriggerTypeRenderer;
import com.zendeno.frontend.trigger.TriggerWizard;
import com.zendeno.frontend.trigger3.JavaTarget;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The wizard page for choosing the trigger type
 */
public class TriggerTypePage extends WizardPage {
    private static final String pageName = TriggerTypePage.class.getName();
    /**
     * Key under which the combo stores the last accepted type, which is read back when a one-shot
     * selection has to be undone.
     */
    private static final Object clientPropertyKey = "lastSelectedItem";

    private JComboBox typeCombo;
    private JPanel descriptionPanel;
    private CompactTextArea descriptionText;

    /**
     * True only inside loadData, so selection events caused there skip both checks in
     * onTypeChanged but still record the accepted type.
     */
    private boolean updating = false;

    public TriggerTypePage(TriggerWizard wizard) {
        super(wizard, pageName);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == typeCombo) {
            updateDescription();
            onTypeChanged();
        } else super.actionPerformed(ev);
    }

    @Override
    public void loadData() {
        super.loadData();

        updating = true;

        Trigger trigger = getWizard().getTrigger();
        // Index 0 is the placeholder, so a wizard without a trigger shows no type.
        if (trigger == null) typeCombo.setSelectedIndex(0);
        else typeCombo.setSelectedItem(TriggerType.forTrigger(trigger));

        updating = false;

        // Makes the description match the loaded type directly, after the flag is cleared.
        updateDescription();
    }

    @Override
    public void refreshState() {
        // Next is enabled while the pages of the trigger type are still to be defined.
        nextButton.setEnabled(getWizard().hasRest());
        super.refreshState();
    }

    @Override
    public boolean isPageValid() {
        TriggerType selectedType = getSelectedType();
        // Null covers the placeholder row, so the user is warned and focus returns to the combo.
        if (selectedType == null) {
            typeCombo.requestFocus();
            FrontendApplication.showMessage(this, "Please select a trigger type", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return super.isPageValid();
    }

    private void onTypeChanged() {
        TriggerType selectedType = getSelectedType();
        TriggerWizard wizard = getWizard();
        List<Trigger> triggers = wizard.getTriggers();

        // The one-shot check runs only for a real, user-made selection that differs from the
        // wizard's current descriptor, so picking the type being edited again passes. Example: a
        // one-shot type already used by a session trigger is picked for another trigger, so the
        // loop finds it, warns and restores the previous choice.
        if (selectedType != null && !updating && selectedType.isOneShot() && wizard.getTriggerDescriptor() != selectedType) {
            // the new trigger type has the rule that it can only occur once - check whether it occurs already
            for (Trigger trigger : triggers) {
                TriggerType type = TriggerType.forTrigger(trigger);
                if (selectedType == type) {
                    typeCombo.hidePopup();

                    FrontendApplication.showMessage(this, "The trigger type \"" + type.toString() + "\" can only occur once for each session.",
                            JOptionPane.WARNING_MESSAGE);

                    // undo the selection
                    Object lastAccepted = typeCombo.getClientProperty(clientPropertyKey);
                    // With no accepted type yet, the combo falls back to the placeholder.
                    if (lastAccepted == null) typeCombo.setSelectedIndex(0);
                    else {
                        typeCombo.setSelectedItem(lastAccepted);
                        updateDescription();
                    }

                    return;
                }
            }
        }

        // Reached only when the choice was accepted, so it becomes the target of any later
        // rollback.
        typeCombo.putClientProperty(clientPropertyKey, selectedType);

        // Applies while editing: a type is set, the type's pages are already defined, loading is
        // over and the kind really changes. Choosing the placeholder also lands here, and because
        // selectedType is then null, the else branch restores the current kind.
        if  (wizard.getTriggerType() != null && !updating && !wizard.hasRest() && wizard.getTriggerType().getTriggerKind() != selectedType) {
            // we are currently editing, and a new type has been selected
            // now ask the user whether the change is acceptable, because things might be deleted
            typeCombo.hidePopup();
            if (selectedType != null && FrontendApplication.askChoice(getWizard(), "Changing the trigger type will delete the following steps. Continue?",
                    YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE).isYes()) {
                // Confirmed: the wizard switches to the new kind, refreshes its phases and is
                // marked dirty.
                wizard.applySelectedKind();
                wizard.refreshPhase();
                wizard.setDirty(true);
            } else {
                // undo the selection
                TriggerType type = wizard.getTriggerType().getTriggerKind();
                // Declined: the current kind is selected again and stored as the last accepted
                // type.
                typeCombo.setSelectedItem(type);
                typeCombo.putClientProperty(clientPropertyKey, type);

                updateDescription();
            }
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        helpLabel.setVisible(false);
        // Next starts disabled, and refreshState later enables it according to hasRest.
        nextButton.setEnabled(false);

        // The string placeholder inserted at index 0 is not a TriggerType, which is how
        // getSelectedType recognises it and returns null.
        typeCombo = new JComboBox(TriggerType.values());
        ((DefaultComboBoxModel)typeCombo.getModel()).insertElementAt("Choose one", 0);
        typeCombo.setRenderer(new TriggerTypeRenderer());

        descriptionPanel = new JPanel();
        descriptionText = new CompactTextArea();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        typeCombo.addActionListener(this);
    }

    @Override
    public String getTitle() {
        return "Choose trigger type";
    }

    @Override
    protected String getHelpText() {
        return "Choose the type of the trigger";
    }

    /**
     * Returns the trigger type as shown in the combo box. If no item is selected, null is returned.
     */
    public TriggerType getSelectedType() {
        Object selected = typeCombo.getSelectedItem();
        if (selected instanceof TriggerType) return (TriggerType) selected;
        else return null;
    }

    @Override
    protected JPanel createContent() {
        JPanel content = new JPanel(new MigLayout("fillx, insets 0", "[]rel[grow, fill]", "[nogrid][]unrel[]"));

        CompactTextArea textArea = new CompactTextArea("There is a fixed sets of events that can be configured as triggers. For each trigger, you can configure" +
                " a set of actions that will be performed when the event occurs.\n\n");
        content.add(textArea, "growx, wrap");

        content.add(new JLabel("Trigger type:"));
        content.add(typeCombo, "wrap");

        content.add(descriptionPanel, "skip, wrap");
        descriptionPanel.setLayout(new BorderLayout());
        descriptionPanel.add(descriptionText, BorderLayout.CENTER);

        // Sets the panel's visibility and text for whatever the combo has selected when the
        // content is created.
        updateDescription();

        return content;
    }

    private void updateDescription() {
        TriggerType type = getSelectedType();
        if (type == null) descriptionPanel.setVisible(false);
        else {
            descriptionPanel.setVisible(true);
            descriptionPanel.setBorder(BorderFactory.createTitledBorder("\"" + type + "\" explained"));

            StringBuilder builder = new StringBuilder(type.getDescriptionText());
            Set<JavaTarget> editions = type.getEditions();
            // Example: a type with editions A and B gets its description, a blank line and then
            // "Requires A, B". With no editions, the suffix is left out.
            if (!editions.isEmpty()) {
                builder.append("\n\nRequires ");
                boolean first = true;
                for (JavaTarget edition : editions) {
                    if (first) first = false;
                    else builder.append(", ");
                    builder.append(edition.toString());
                }
            }
            descriptionText.setText(builder.toString());

            // The new text can change the panel's size, so the layout is computed again.
            descriptionPanel.invalidate();
            validate();
        }
    }
}
