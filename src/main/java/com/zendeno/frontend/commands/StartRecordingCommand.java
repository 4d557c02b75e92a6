/*
 * Extends the recording command with a second set of types, saved as "resetData", that is kept
 * only for resettable types. Only CPU and ALLOCATION pass the resettable check, so both accessors
 * throw for any other type. The loadType and saveType hooks add the "resetData" entry only inside
 * the child elements of those two types.
 */
package com.zendeno.frontend.commands;

import java.util.EnumSet;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class StartRecordingCommand extends RecordingCommand {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "startRecording";
        }

        public Class<? extends Action2> getCommandClass() {
            return StartRecordingCommand.class;
        }

    };

    private EnumSet<RecordingType> enabledTypes2 = EnumSet.noneOf(RecordingType.class);

    public StartRecordingCommand() {
        super("startRecording");
    }

    public boolean isTypeEnabled(RecordingType type) {
        // A type that is not resettable, such as THREAD, throws IllegalArgumentException with its
        // display text, e.g. "Thread data", as the message.
        if (!type.isResettable())
            throw new IllegalArgumentException(type.toString());

        return enabledTypes2.contains(type);
    }

    public void setTypeEnabled(RecordingType type, boolean enabled) {
        if (!type.isResettable())
            throw new IllegalArgumentException(type.toString());

        boolean changed;
        if (enabled)
            changed = enabledTypes2.add(type);
        else
            changed = enabledTypes2.remove(type);

        // Only a real change is reported, under "resetData" with null values, in the same way the
        // base class reports enabled changes.
        if (changed)
            stringChanged("resetData", null, null);
    }

    @Override
    protected void loadType(Element element, RecordingType type) {
        // The base call reads the enabled flag first, so both flags come from the same child
        // element.
        super.loadType(element, type);
        if (type.isResettable()) {
            if (readBoolean(element, "resetData", false))
                enabledTypes2.add(type);
        }
    }

    @Override
    protected void saveType(Element element, RecordingType type) {
        super.saveType(element, type);
        if (type.isResettable()) {
            writeBoolean(element, "resetData", enabledTypes2.contains(type));
        }
    }

}
