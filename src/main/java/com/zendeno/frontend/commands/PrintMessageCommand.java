/*
 * Holds the text for a message-printing action. validate rejects blank text before the base checks
 * run, and the setter reports the old and new text to the base. load and save keep the text under
 * a "message" entry after the base class's data.
 */
package com.zendeno.frontend.commands;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;
import com.ui.platform.ValidationError;

public class PrintMessageCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "printMessage";
        }

        public Class<? extends Action2> getCommandClass() {
            return PrintMessageCommand.class;
        }

    };

    private String message = "";

    public PrintMessageCommand() {
        super("printMessage");
    }

    @Override
    public ValidationError validate() {
        // A message of only spaces, such as "   ", trims to empty; it is rejected and the error
        // names the "message" property.
        if (message.trim().length() == 0)
            return new ValidationError("Please enter a message.", "message");

        return super.validate();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // The previous text is passed first, so this call must run before the field is replaced.
        stringChanged("message", this.message, message);
        this.message = message;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        message = readString(element, "message", message);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeString(element, "message", message);
    }

}
