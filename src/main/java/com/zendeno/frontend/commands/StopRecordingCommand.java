/*
 * Registers an action named "stopRecording" with no settings of its own; it inherits the set of
 * enabled types and its per-type child-element persistence from RecordingCommand.
 */
package com.zendeno.frontend.commands;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class StopRecordingCommand extends RecordingCommand {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "stopRecording";
        }

        public Class<? extends Action2> getCommandClass() {
            return StopRecordingCommand.class;
        }

    };

    public StopRecordingCommand() {
        super("stopRecording");
    }

}
