/*
 * Holds the options of a heap-dump action: a target file path, a full-GC flag that starts on, and
 * a number flag. Each setter reports the old and new values to the base before storing. load and
 * save let the base class handle its own data, then keep each field under an entry of the same
 * name. validate is not overridden, so an empty path is left to the base class.
 */
package com.zendeno.frontend.commands;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class HprofHeapdumpCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "hprofHeapdump";
        }

        public Class<? extends Action2> getCommandClass() {
            return HprofHeapdumpCommand.class;
        }

    };

    private String file = "";
    private boolean fullGc = true;
    private boolean number = false;

    public HprofHeapdumpCommand() {
        super("hprofHeapdump");
    }

    public boolean isFullGc() {
        return fullGc;
    }

    public void setFullGc(boolean fullGc) {
        booleanChanged("fullGc", this.fullGc, fullGc);
        this.fullGc = fullGc;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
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
        // Each read takes the current field as its default, so an element without an entry leaves
        // the constructor's value in place.
        file = readString(element, "file", file);
        fullGc = readBoolean(element, "fullGc", fullGc);
        number = readBoolean(element, "number", number);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeString(element, "file", file);
        writeBoolean(element, "fullGc", fullGc);
        writeBoolean(element, "number", number);
    }

}
