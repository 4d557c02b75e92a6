/*
 * Registers an action named "stopCallTracer" that carries no settings; loading, saving and
 * validation are left entirely to the Action2 base.
 */
package com.zendeno.frontend.commands;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class StopCallTracerCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "stopCallTracer";
        }

        public Class<? extends Action2> getCommandClass() {
            return StopCallTracerCommand.class;
        }

    };

    public StopCallTracerCommand() {
        super("stopCallTracer");
    }

}
