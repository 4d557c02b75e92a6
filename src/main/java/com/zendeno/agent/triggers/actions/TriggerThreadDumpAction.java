/*
 * Triggers a thread dump through the agent controller.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.api.agent.Controller;

public class TriggerThreadDumpAction extends TriggerAction {

	public void execute() {
		Controller.triggerThreadDump();
	}

}
