/*
 * Stops the call tracer.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.api.agent.Controller;

public class StopCallTracerAction extends TriggerAction {

	public void execute() {
		Controller.stopCallTracer();
	}
}
