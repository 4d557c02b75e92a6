/*
 * Edits a print-message action with one labelled text field. renderValue shows the command's
 * message, and reset stores the field's text trimmed of surrounding whitespace. The message
 * "message" focuses the field.
 */
package com.zendeno.frontend.trigger.action;

import com.zendeno.frontend.commands.PrintMessageCommand;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Child row editor for the Print Message trigger action.
 */
public class MessageEditor extends TriggerEditorBase {
    private JTextField messageField;

    public MessageEditor(ActionsTablePage controller) {
        super(controller);
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        if (message.equals("message")) {
            messageField.requestFocus();
        }
    }

    @Override
    public void reset() {
        PrintMessageCommand command = getMessageTrigger();
        // Because of the trim, a message of only spaces is stored as an empty string.
        command.setMessage(messageField.getText().trim());
        super.reset();
    }

    @Override
    protected void renderValue() {
        super.renderValue();
        PrintMessageCommand command = getMessageTrigger();
        messageField.setText(command.getMessage());
    }

    private PrintMessageCommand getMessageTrigger() {
        return (PrintMessageCommand) getValue();
    }

    @Override
    protected void initRenderer() {
        super.initRenderer();
        // Created here, not in the constructor; renderValue, reset and onMessage all rely on the
        // field existing.
        messageField = new JTextField();
        styleTextField(messageField);
    }

    @Override
    protected JComponent createContent() {
        JPanel content = new JPanel(new MigLayout(
                "insets 0, wrap", "[][fill, grow]", "[]"));
        styleComponent(content);
        content.add(styleComponent(new JLabel("Message:")));
        content.add(messageField);
        return content;
    }
}
