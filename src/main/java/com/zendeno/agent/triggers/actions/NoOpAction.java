package com.zendeno.agent.triggers.actions;

/**
 * Does nothing; stands on the exit side for an action that only runs on enter.
 */
public class NoOpAction extends TriggerAction {

    /**
     * Empty, so it keeps the chain's positions without any effect.
     */
    public void execute() {
    }
}
