/*
 * Runs an action list on a schedule from a daemon thread started in the constructor. The thread
 * sleeps offsetTime before the first run and intervalTime before each later run. It executes the
 * actions only if the trigger is active at that moment, so disabling skips runs without stopping
 * the schedule.
 */
package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.settings.Settings;

import java.util.List;

/**
 * This class implements time triggers.
 */
public class TimerTrigger extends Trigger {
    public TimerTrigger(Settings s, List actions) {
        super(s);
        TimerThread tt = new TimerThread(this, s, actions);
        tt.start();
    }

    protected void applyEnabled(boolean enabled) {
        // Nothing to do here, the thread checks isActive()
    }

    /**
     * Timer thread, executing actions.
     */
    private static class TimerThread extends Thread {
        private List actions;
        private long offsetTime, intervalTime;
        private int count;
        private boolean unlimited;

        private final TimerTrigger trigger;

        public TimerThread(TimerTrigger trigger, Settings s, List actions) {
            super("_zendeno_trigger_timer");
            this.trigger = trigger;
            setDaemon(true);
            this.actions = actions;

            offsetTime = TriggerManager.getTimeMillis(s.getInt(TriggerKeys.OFFSET_TIME), s.getString(TriggerKeys.OFFSET_TIME_UNIT));
            intervalTime = TriggerManager.getTimeMillis(s.getInt(TriggerKeys.INTERVAL_TIME), s.getString(TriggerKeys.INTERVAL_TIME_UNIT));
            // A type equal to "unlimited" makes the loop endless; any other type bounds it by
            // count. For example, count 3 with a 10 s offset and 60 s interval runs at about 10,
            // 70 and 130 seconds.
            unlimited = TriggerKeys.UNLIMITED.equals(s.getString(TriggerKeys.TYPE));
            count = s.getInt(TriggerKeys.COUNT);   
        }

        public void run() {
            for (int i = 0; unlimited || i < count; i++) {
                try {
                    Thread.sleep(i == 0 ? offsetTime : intervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (trigger.isActive()) {
                    TriggerManager.executeActions(actions);
                }
            }
        }
    }

}
