/*
 * Holds a snapshot file path and a number flag for a snapshot-saving action. validate rejects a
 * blank path before the base checks run, and each setter reports the old and new values to the
 * base before storing. load and save keep both fields under entries of the same name after the
 * base class's data.
 */
package com.zendeno.frontend.commands;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;
import com.ui.platform.ValidationError;

public class SaveSnapshotCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "saveSnapshot";
        }

        public Class<? extends Action2> getCommandClass() {
            return SaveSnapshotCommand.class;
        }

    };

    private String file = "";
    private boolean number = false;

    public SaveSnapshotCommand() {
        super("saveSnapshot");
    }

    @Override
    public ValidationError validate() {
        // A path made only of spaces trims to length 0 and is rejected; the error names the "file"
        // property.
        if (file.trim().length() == 0)
            return new ValidationError("Please enter a snapshot file.", "file");

        return super.validate();
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // The old value is passed first, so the assignment must follow this call.
        stringChanged("file", this.file, file);
        this.file = file;
    }

    public boolean isNumber() {
        return number;
    }

    public void setNumber(boolean number) {
        booleanChanged("number", this.number, number);
        this.number = number;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        file = readString(element, "file", file);
        // The current flag is the default, so an element without a "number" entry leaves it false.
        number = readBoolean(element, "number", number);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeString(element, "file", file);
        writeBoolean(element, "number", number);
    }

}
