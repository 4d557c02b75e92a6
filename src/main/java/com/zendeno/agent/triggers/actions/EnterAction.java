package com.zendeno.agent.triggers.actions;

/**
 * An action that runs when the event begins, wherever it stands in the chain.
 */
public abstract class EnterAction extends TriggerAction {
}
