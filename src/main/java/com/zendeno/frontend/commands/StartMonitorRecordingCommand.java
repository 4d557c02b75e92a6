/*
 * Holds two thresholds for a monitor-recording start action: a blocking threshold of 1000 and a
 * waiting threshold of 100000 by default. Each setter reports the old and new values to the base
 * before storing. load and save keep both under entries of the same name after the base class's
 * data.
 */
package com.zendeno.frontend.commands;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;

public class StartMonitorRecordingCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "startMonitorRecording";
        }

        public Class<? extends Action2> getCommandClass() {
            return StartMonitorRecordingCommand.class;
        }

    };

    private int blockingThreshold = 1000;
    private int waitingThreshold = 100000;

    public StartMonitorRecordingCommand() {
        super("startMonitorRecording");
    }

    public int getBlockingThreshold() {
        return blockingThreshold;
    }

    public void setBlockingThreshold(int blockingThreshold) {
        // The old threshold is passed here, so this call must come before the assignment.
        intChanged("blockingThreshold", this.blockingThreshold, blockingThreshold);
        this.blockingThreshold = blockingThreshold;
    }

    public int getWaitingThreshold() {
        return waitingThreshold;
    }

    public void setWaitingThreshold(int waitingThreshold) {
        intChanged("waitingThreshold", this.waitingThreshold, waitingThreshold);
        this.waitingThreshold = waitingThreshold;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // The current values serve as defaults, so an element without these entries keeps 1000 and
        // 100000.
        blockingThreshold = readInt(element, "blockingThreshold", blockingThreshold);
        waitingThreshold = readInt(element, "waitingThreshold", waitingThreshold);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeInt(element, "blockingThreshold", blockingThreshold);
        writeInt(element, "waitingThreshold", waitingThreshold);
    }

}
