/*
 * Edits an add-bookmark action. A single DescriptionTextArea carries the description,
 * custom-colour switch, colour and dashed flag. renderValue fills it from the AddBookmarkCommand,
 * and reset writes it back before the base reset runs. The message "description" moves keyboard
 * focus to the description text.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.commands.AddBookmarkCommand;
import com.zendeno.frontend.view.trace.bookmark.DescriptionTextArea;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Child row editor for the Add Bookmark trigger action.
 */
public class DescriptionEditor extends TriggerEditorBase {
    private DescriptionTextArea descriptionPane;

    public DescriptionEditor(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        if (message.equals("description")) {
            descriptionPane.focusDescription();
        }
    }

    @Override
    public void reset() {
        AddBookmarkCommand command = getDescriptionTrigger();
        command.setDescription(descriptionPane.getDescription());
        command.setUseCustomColor(descriptionPane.isCustomColor());
        command.setCustomColor(descriptionPane.getColor());
        command.setDashed(descriptionPane.isDashed());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        AddBookmarkCommand command = getDescriptionTrigger();
        descriptionPane.setDescription(command.getDescription());
        descriptionPane.setCustomColor(command.isUseCustomColor());
        // The stored colour is handed to the pane whatever the custom-colour flag says, and reset
        // writes the pane's colour back the same way.
        Color customColor = command.getCustomColor();
        descriptionPane.setColor(customColor);
        descriptionPane.setDashed(command.isDashed());
    }

    private AddBookmarkCommand getDescriptionTrigger() {
        return (AddBookmarkCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        // Created here, not in the constructor; onMessage, renderValue and reset all dereference
        // it.
        descriptionPane = new DescriptionTextArea(this, true);
    }

    @Override
    protected JComponent createContent() {
        // The text area itself is the whole content, with no wrapping panel.
        return descriptionPane;
    }
}
