/*
 * Holds a wait length for a sleep action as an amount and a DurationUnit, one minute by default.
 * Each setter reports the old and new values to the base before storing. load and save keep both
 * under "time" and "timeUnit" entries after the base class's data.
 */
package com.zendeno.frontend.commands;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;
import com.zendeno.frontend.trigger3.DurationUnit;

import org.jdom.Element;

public class SleepCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "sleep";
        }

        public Class<? extends Action2> getCommandClass() {
            return SleepCommand.class;
        }

    };

    /**
     * Counted in timeUnit; with the defaults, 1 and MINUTES make one minute.
     */
    private int time = 1;
    private DurationUnit timeUnit = DurationUnit.MINUTES;

    public SleepCommand() {
        super("sleep");
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        intChanged("time", this.time, time);
        this.time = time;
    }

    public DurationUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(DurationUnit timeUnit) {
        valueChanged("timeUnit", this.timeUnit, timeUnit);
        this.timeUnit = timeUnit;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // The amount falls back to the current field, so an element without a "time" entry keeps
        // 1.
        time = readInt(element, "time", time);
        timeUnit = readEnum(element, "timeUnit", timeUnit);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeInt(element, "time", time);
        writeEnum(element, "timeUnit", timeUnit);
    }

}
