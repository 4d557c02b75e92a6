/*
 * Stops monitor recording.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.api.agent.Controller;

public class StopMonitorRecordingAction extends TriggerAction {

	public void execute() {
		Controller.stopMonitorRecording();
	}

}
