/*
 * Starts the call tracer with a cap, a filtered-recording flag and a reset flag taken from
 * configuration.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.Controller;

public class StartCallTracerAction extends TriggerAction {

	private int cap;
	private boolean recordFiltered;
	private boolean resetData;
	
	public StartCallTracerAction(ConfigElement actionElement) {
		// cap defaults to 100000; resetData defaults to true, unlike recordFiltered.
		cap = actionElement.getIntOrDefault("cap", 100000);
		recordFiltered = actionElement.getBooleanOrDefault("recordFiltered", 
														   "true", "false", 
														   false);
		resetData = actionElement.getBooleanOrDefault("resetData", 
													  "true", "false",
													  true);
	}

	public void execute() {
		Controller.startCallTracer(cap, recordFiltered, resetData);
	}

}
