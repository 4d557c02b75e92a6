package com.zendeno.agent.triggers.actions;

/**
 * Separates the actions of a chain: those before it run when the event begins, those after it
 * when the event ends.
 */
public class ExitMarker extends TriggerAction {

    /**
     * It does nothing; only its position in the chain matters.
     */
    public void execute() {
    }
}
