/*
 * Stops each recording kind that RecordingAction found enabled.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.Controller;

public class StopRecordingAction extends RecordingAction {

	public StopRecordingAction(ConfigElement actionElement) {
		super(actionElement);
	}

	public void execute() {
		if (telemetry)
			Controller.stopVMTelemetryRecording();
		if (thread)
			Controller.stopThreadProfiling();
		// resetData is read from configuration but not used when stopping.
		if (allocation)
			Controller.stopAllocRecording();
		if (cpu)
			Controller.stopCPURecording();
		if (methodStats)
			Controller.stopMethodStatsRecording();
	}

}
