/*
 * Starts each recording kind that RecordingAction found enabled.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.Controller;

public class StartRecordingAction extends RecordingAction {

	public StartRecordingAction(ConfigElement actionElement) {
		super(actionElement);
	}

	/**
	 * Runs in a fixed order; only the allocation and cpu starts receive a reset flag.
	 */
	public void execute() {
		if (telemetry)
			Controller.startVMTelemetryRecording();
		if (thread)
			Controller.startThreadProfiling();
		if (allocation)
			Controller.startAllocRecording(allocationResetData);
		if (cpu)
			Controller.startCPURecording(cpuResetData);
		if (methodStats)
			Controller.startMethodStatsRecording();
	}

}
