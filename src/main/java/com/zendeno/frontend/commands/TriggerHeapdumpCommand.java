/*
 * Holds four flags for a heap-dump trigger action: full GC, only recorded objects, primitive data
 * and retained sizes. Only onlyRecordedObjects starts off. Each setter reports the property name
 * with the old and new values to the base before storing. load and save keep all four flags under
 * entries of the same name after the base class handles its own. No validation is added, so this
 * class accepts any combination of the flags.
 */
package com.zendeno.frontend.commands;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class TriggerHeapdumpCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "triggerHeapdump";
        }

        public Class<? extends Action2> getCommandClass() {
            return TriggerHeapdumpCommand.class;
        }

    };

    private boolean fullGc = true;
    private boolean onlyRecordedObjects = false;
    private boolean recordPrimitiveData = true;
    private boolean calculateRetainedSizes = true;

    public TriggerHeapdumpCommand() {
        super("triggerHeapdump");
    }

    public boolean isFullGc() {
        return fullGc;
    }

    public void setFullGc(boolean fullGc) {
        // The previous value goes to booleanChanged, so swapping this call with the assignment
        // would report the new value as the old one.
        booleanChanged("fullGc", this.fullGc, fullGc);
        this.fullGc = fullGc;
    }

    public boolean isOnlyRecordedObjects() {
        return onlyRecordedObjects;
    }

    public void setOnlyRecordedObjects(boolean onlyRecordedObjects) {
        // As with the other setters, the change is reported before the field is stored.
        booleanChanged("onlyRecordedObjects", this.onlyRecordedObjects, onlyRecordedObjects);
        this.onlyRecordedObjects = onlyRecordedObjects;
    }

    public boolean isRecordPrimitiveData() {
        return recordPrimitiveData;
    }

    public void setRecordPrimitiveData(boolean recordPrimitiveData) {
        booleanChanged("recordPrimitiveData", this.recordPrimitiveData, recordPrimitiveData);
        this.recordPrimitiveData = recordPrimitiveData;
    }

    public boolean isCalculateRetainedSizes() {
        return calculateRetainedSizes;
    }

    public void setCalculateRetainedSizes(boolean calculateRetainedSizes) {
        booleanChanged("calculateRetainedSizes", this.calculateRetainedSizes, calculateRetainedSizes);
        this.calculateRetainedSizes = calculateRetainedSizes;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each read defaults to the field's current value, so an element without, for example, a
        // calculateRetainedSizes entry keeps that flag true.
        fullGc = readBoolean(element, "fullGc", fullGc);
        onlyRecordedObjects = readBoolean(element, "onlyRecordedObjects", onlyRecordedObjects);
        recordPrimitiveData = readBoolean(element, "recordPrimitiveData", recordPrimitiveData);
        calculateRetainedSizes = readBoolean(element, "calculateRetainedSizes", calculateRetainedSizes);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeBoolean(element, "fullGc", fullGc);
        writeBoolean(element, "onlyRecordedObjects", onlyRecordedObjects);
        writeBoolean(element, "recordPrimitiveData", recordPrimitiveData);
        writeBoolean(element, "calculateRetainedSizes", calculateRetainedSizes);
    }

}
