/*
 * Base type for actions; by default an action is non-blocking, so it can be moved into a preceding
 * sleep.
 */
package com.zendeno.agent.triggers.actions;

public abstract class TriggerAction
{
    public abstract void execute();

	public boolean isBlocking() {
		return false;
	}

}
