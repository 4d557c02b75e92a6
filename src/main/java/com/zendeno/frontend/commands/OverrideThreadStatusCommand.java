/*
 * Holds one thread status for an action that overrides a thread's reported state, starting at
 * NET_IO. The setter reports the change to the base before storing. Persistence writes the status
 * as its numeric id rather than its name.
 */
package com.zendeno.frontend.commands;

import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

import org.jdom.Element;

public class OverrideThreadStatusCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "overrideThreadStatus";
        }

        public Class<? extends Action2> getCommandClass() {
            return OverrideThreadStatusCommand.class;
        }

    };

    private ThreadStatus2 threadStatus = ThreadStatus2.NET_IO;

    public OverrideThreadStatusCommand() {
        super("overrideThreadStatus");
    }

    public ThreadStatus2 getThreadStatus() {
        return threadStatus;
    }

    public void setThreadStatus(ThreadStatus2 threadStatus) {
        valueChanged("threadStatus", this.threadStatus, threadStatus);
        this.threadStatus = threadStatus;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // A missing entry is read as id 0 and handed to fromId, rather than keeping the current
        // field as the reads in other commands do.
        threadStatus = ThreadStatus2.fromId(readInt(element, "threadStatus", 0));
    }

    @Override
    public void save(Element element) {
        super.save(element);
        // getId is called on the field, so the status set before saving has to be a real value.
        writeInt(element, "threadStatus", threadStatus.getId());
    }

}
