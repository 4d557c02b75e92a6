/*
 * Adds a log destination and a log file path to a trigger container, fires a change event from
 * each setter, and stores both values on the same element as the container's triggers.
 */
package com.zendeno.frontend.trigger3;

import org.jdom.Element;

public class LogOutputSettings extends TriggerContainer {
    private OutputTarget logTarget = OutputTarget.STDOUT;
    private String logFile = "";

    public OutputTarget getLogTarget() {
        return logTarget;
    }

    public void setLogTarget(OutputTarget logTarget) {
        // The event fires before the assignment, so the old value is still in the field when the
        // event is built.
        fireEnumChange("logTarget", this.logTarget, logTarget);
        this.logTarget = logTarget;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        fireStringChange("logFile", this.logFile, logFile);
        this.logFile = logFile;
    }

    @Override
    public void readFrom(Element element) {
        super.readFrom(element);
        // Read after super.readFrom has rebuilt the trigger list; the current field value is
        // passed along as the third argument.
        logTarget = readEnum(element, "logTarget", logTarget);
        logFile = readString(element, "logFile", logFile);
    }

    @Override
    public void writeTo(Element element) {
        super.writeTo(element);
        writeEnum(element, "logTarget", logTarget);
        writeString(element, "logFile", logFile);
    }

}
