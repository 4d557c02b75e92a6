/*
 * Triggers an agent heap dump with four flags read from configuration.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.Controller;

public class TriggerHeapdumpAction extends TriggerAction {

	private boolean fullGc;
	private boolean onlyRecordedObjects;
	private boolean recordPrimitiveData;
	private boolean calculateRetainedSizes;

	public TriggerHeapdumpAction(ConfigElement actionElement) {
		// Each of the four flags defaults to false when absent.
		fullGc = actionElement.getBooleanOrDefault("fullGc", 
			Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
		onlyRecordedObjects = actionElement.getBooleanOrDefault("onlyRecordedObjects", 
			Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
		recordPrimitiveData = actionElement.getBooleanOrDefault("recordPrimitiveData", 
			Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
		calculateRetainedSizes = actionElement.getBooleanOrDefault("calculateRetainedSizes", 
			Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
	}

	public void execute() {
        Controller.triggerHeapDump(fullGc, onlyRecordedObjects, 
        	recordPrimitiveData, calculateRetainedSizes);
	}

}
