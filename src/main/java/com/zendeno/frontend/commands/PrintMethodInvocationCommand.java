/*
 * Holds one flag for an action that prints a method invocation, deciding whether a stack trace is
 * included. The setter reports the change to the base before storing, and load and save keep the
 * flag under a "printStackTrace" entry after the base class's data.
 */
package com.zendeno.frontend.commands;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class PrintMethodInvocationCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "printMethodInvocation";
        }

        public Class<? extends Action2> getCommandClass() {
            return PrintMethodInvocationCommand.class;
        }

    };

    /**
     * Has no initializer, so it starts false; load keeps that value when the element has no entry.
     */
    private boolean printStackTrace;

    public PrintMethodInvocationCommand() {
        super("printMethodInvocation");
    }

    public boolean isPrintStackTrace() {
        return printStackTrace;
    }

    public void setPrintStackTrace(boolean printStackTrace) {
        booleanChanged("printStackTrace", this.printStackTrace, printStackTrace);
        this.printStackTrace = printStackTrace;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        printStackTrace = readBoolean(element, "printStackTrace", printStackTrace);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeBoolean(element, "printStackTrace", printStackTrace);
    }

}
