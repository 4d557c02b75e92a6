/*
 * Reads which recording kinds are enabled from child elements, for subclasses that start or stop
 * them.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;

import java.util.Vector;

public abstract class RecordingAction extends TriggerAction {

	protected boolean telemetry = false;
	protected boolean thread = false;
	protected boolean allocation = false;
	protected boolean cpu = false;
	protected boolean methodStats = false;
	
	protected boolean allocationResetData = false;
	protected boolean cpuResetData = false;
	
	protected RecordingAction(ConfigElement actionElement) {
		Vector recordingElements = actionElement.getChildren();
		for (int i = 0; i < recordingElements.size(); i++) {
			ConfigElement el = (ConfigElement) recordingElements.get(i);
			// A child without enabled="true" is ignored, as is an enabled child with any other
			// name.
			if (el.getBooleanOrDefault("enabled", 
					Boolean.TRUE.toString(), Boolean.FALSE.toString(), false)) {
				String name = el.getName();
				if (name.equals("telemetry"))
					telemetry = true;
				else if (name.equals("thread"))
					thread = true;
				else if (name.equals("methodStats"))
					methodStats = true;
				else if (name.equals("allocation")) {
					allocation = true;
					// Only the allocation and cpu children carry resetData, which defaults to
					// false.
					allocationResetData = el.getBooleanOrDefault("resetData", 
							Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
				} else if (name.equals("cpu")) {
					cpu = true;
					cpuResetData = el.getBooleanOrDefault("resetData", 
							Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
				}
			}
		}
	}

}
