/*
 * Starts monitor recording with blocking and waiting thresholds.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.Controller;

public class StartMonitorRecordingAction extends TriggerAction {

	private int blockingThreshold;
	private int waitingThreshold;
	
	public StartMonitorRecordingAction(ConfigElement actionElement) {
		// Both thresholds default to 0 when absent.
		blockingThreshold = actionElement.getIntOrDefault("blockingThreshold", 0);
		waitingThreshold = actionElement.getIntOrDefault("waitingThreshold", 0);
	}

	public void execute() {
		Controller.startMonitorRecording(blockingThreshold, waitingThreshold);
	}

}
