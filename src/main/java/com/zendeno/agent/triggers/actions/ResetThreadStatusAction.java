/*
 * Clears the agent's thread status override; blocking, so it stays in the top-level action list.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.Agent;

public class ResetThreadStatusAction extends TriggerAction {

	public void execute() {
		Agent.resetOverrideThreadStatus();
	}

	public boolean isBlocking() {
		return true;
	}

}
