package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.settings.Settings;

import java.util.List;

/**
 * This class manages triggers that should be executed when the JVM shuts down.
 */
public class ShutdownTrigger extends Trigger {
    /**
     * Create a new shutdown trigger.
     * @param s GS node describing the trigger.
     * @param actions List with the specified actions.
     */
    public ShutdownTrigger(Settings s, List actions) {
        super(s);
        // The hook is registered even when the trigger is disabled; whether to run is decided at
        // shutdown.
        Runtime.getRuntime().addShutdownHook(new ShutdownHook(this, actions));
    }

    protected void applyEnabled(boolean enabled) {
        // Nothing to do here, the hook checks isActive()
    }

    /**
     * Shutdown hook which executes actions.
     */
    private static class ShutdownHook extends Thread {
        private List actions;
        private final ShutdownTrigger trigger;
        private ShutdownHook(ShutdownTrigger trigger, List actions) {
            super("_zendeno_trigger_shutdown");
            this.trigger = trigger;
            this.actions = actions;
            setDaemon(true);
        }

        /**
         * Checks the state at shutdown time, so a later setEnabled still takes effect.
         */
        public void run() {
            if (trigger.isActive()) {
                TriggerManager.executeActions(actions);
            }
        }
    }
}
