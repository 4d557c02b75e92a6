/*
 * Holds the options of a call-tracer start action: a cap that starts at 100000, whether filtered
 * calls are recorded, and whether earlier data is reset, which starts on. Each setter reports the
 * old and new values to the base before storing. load and save keep the three fields under entries
 * of the same name after the base class's data.
 */
package com.zendeno.frontend.commands;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class StartCallTracerCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "startCallTracer";
        }

        public Class<? extends Action2> getCommandClass() {
            return StartCallTracerCommand.class;
        }

    };

    private int cap = 100000;
    private boolean recordFiltered = false;
    private boolean resetData = true;

    public StartCallTracerCommand() {
        super("startCallTracer");
    }

    public int getCap() {
        return cap;
    }

    public void setCap(int cap) {
        // intChanged receives the old cap, so it has to run before the field is overwritten.
        intChanged("cap", this.cap, cap);
        this.cap = cap;
    }

    public boolean isResetData() {
        return resetData;
    }

    public void setResetData(boolean resetData) {
        booleanChanged("resetData", this.resetData, resetData);
        this.resetData = resetData;
    }

    public boolean isRecordFiltered() {
        return recordFiltered;
    }

    public void setRecordFiltered(boolean recordFiltered) {
        booleanChanged("recordFiltered", this.recordFiltered, recordFiltered);
        this.recordFiltered = recordFiltered;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each read falls back to the field's current value, so an element with no entries keeps
        // 100000, false and true.
        cap = readInt(element, "cap", cap);
        recordFiltered = readBoolean(element, "recordFiltered", recordFiltered);
        resetData = readBoolean(element, "resetData", resetData);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeInt(element, "cap", cap);
        writeBoolean(element, "recordFiltered", recordFiltered);
        writeBoolean(element, "resetData", resetData);
    }

}
