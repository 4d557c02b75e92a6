/*
 * A no-op action whose presence makes readActions stop moving later actions into a prior sleep.
 */
package com.zendeno.agent.triggers.actions;

public class WaitForFinishAction extends TriggerAction {

	public void execute() {
	}

	public boolean isBlocking() {
		return true;
	}

}
