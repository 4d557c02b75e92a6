/*
 * Registers a settings-free action named "triggerThreadDump"; the descriptor is declared after the
 * constructor but, being static, is still set up when the class loads.
 */
package com.zendeno.frontend.commands;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class TriggerThreadDumpCommand extends Action2 {
    public TriggerThreadDumpCommand() {
        super("triggerThreadDump");
    }

    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "triggerThreadDump";
        }

        public Class<? extends Action2> getCommandClass() {
            return TriggerThreadDumpCommand.class;
        }
    };
}
