package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.actions.TriggerAction;
import com.zendeno.agent.triggers.actions.ExitMarker;
import com.zendeno.agent.triggers.settings.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements threshold triggers.
 */
public class ThresholdTrigger extends Trigger {
    private int threshold;
    private long minimumTime;
    private long minimumBelowTime;
    private long inhibitDuplicateTime;

    private List aboveActions = new ArrayList();
    private List belowActions = new ArrayList();

    /**
     * Timestamps of the last time this trigger was fired.
     */
    private long lastFiredTime = -1;

    /**
     * Time at which we went above the threshold.
     */
    private long aboveStartTime = -1;
    
    /**
     * Time at which we went below the threshold.
     */
    private long belowStartTime = -1;

    /**
     * Reflects whether we are currently above the threshold.
     */
    private boolean active = false;

    /**
     * Create a new threshold trigger.
     * @param s GS node (cpuThreshold or heapThreshold)
     * @param actions List with the actions to perform.
     */
    public ThresholdTrigger(Settings s, List actions) {
        super(s);
        this.threshold = s.getInt(TriggerKeys.THRESHOLD);
        this.minimumTime = TriggerManager.getTimeMillis(s.getInt(TriggerKeys.MINIMUM_TIME), s.getString(TriggerKeys.MINIMUM_TIME_UNIT));
        this.inhibitDuplicateTime = TriggerManager.getTimeMillis(s.getInt(TriggerKeys.INHIBIT_DUPLICATE_TIME), s.getString(TriggerKeys.INHIBIT_DUPLICATE_TIME_UNIT));
        // Without a separate below time, leaving the state uses the same delay as entering it.
        boolean useBelowTime = s.getFlag(TriggerKeys.USE_BELOW_TIME, Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
        if (useBelowTime) {
            this.minimumBelowTime = TriggerManager.getTimeMillis(s.getInt(TriggerKeys.MINIMUM_BELOW_TIME), s.getString(TriggerKeys.MINIMUM_BELOW_TIME_UNIT));
        } else {
            this.minimumBelowTime = minimumTime;
        }
        splitActions(actions);
    }

    protected void applyEnabled(boolean enabled) {
        // Nothing to do here, fire() checks isActive().
    }

    /**
     * Split up actions into groups, depending on whether the exit marker is present.
     */
    private void splitActions(List actions) {
        List list = aboveActions;
        for (int i = 0; i < actions.size(); i++) {
            TriggerAction action = (TriggerAction) actions.get(i);
            if (action instanceof ExitMarker) {
                list = belowActions;
            } else {
                list.add(action);
            }
        }
    }

    /**
     * Called by ThresholdMonitor with samples.
     * @param value sampled value.
     * @param time current time in milliseconds.
     */
    public void sample(int value, long time) {
        if (value >= threshold) {
            belowStartTime = -1;
            if (aboveStartTime == -1) {
                aboveStartTime = time;
            }
            // Only fire if we're currently not above and there is time passed by long enough since the last firing.
            if (!active && time - aboveStartTime >= minimumTime) {
                // lastFiredTime is set when the below actions fire, so the duplicate delay counts
                // from leaving the state.
                if (lastFiredTime == -1 || time - lastFiredTime >= inhibitDuplicateTime) {
                    active = true;
                    fire(aboveActions);
                }
            }
        } else {
            // We're below the threshold
            if (active) {
                if (belowStartTime == -1) {
                    belowStartTime = time;
                }
                if (time - belowStartTime >= minimumBelowTime) {
                    fire(belowActions);
                    aboveStartTime = -1;
                    active = false;
                    lastFiredTime = time;
                }
            } else {
                // A dip below before firing restarts the minimum time.
                aboveStartTime = -1;
            }
        }
    }

    /**
     * Fire a number of actions in an extra thread.
     * @param actions actions to execute.
     */
    private void fire(final List actions) {
        // State changes in sample still happen when inactive; only running the actions is skipped.
        if (isActive() && actions.size() > 0) {
            // Actions run on a separate daemon thread so the sampling caller is not blocked and
            // the thread cannot keep the JVM running.
            Thread th = new Thread("_zendeno_threshold_executor") {
                {
                    setDaemon(true);
                }
                public void run() {
                    TriggerManager.executeActions(actions);
                }
            };
            th.start();
        }
    }

}
