/*
 * Sets the agent's override thread status from the required threadStatus value; it is blocking, so
 * a preceding sleep never absorbs it.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.Agent;
import com.zendeno.agent.triggers.config.ConfigElement;

public class OverrideThreadStatusAction extends TriggerAction {

	private int threadStatus;

	public OverrideThreadStatusAction(ConfigElement actionElement) {
		threadStatus = actionElement.getRequiredInt("threadStatus");
	}

	public void execute() {
		Agent.setOverrideThreadStatus(threadStatus);
	}

	public boolean isBlocking() {
		return true;
	}

}
