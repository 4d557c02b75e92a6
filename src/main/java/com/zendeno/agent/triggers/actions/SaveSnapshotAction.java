package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.Controller;

import java.io.File;

/**
 * Saves a ZendeNo snapshot with a ".jps" suffix, numbered when configured so earlier files are
 * kept.
 */
public class SaveSnapshotAction extends TriggerAction {

	private String fileName;
	private boolean number;
	
	private static final String SNAPSHOT_SUFFIX = ".jps";

	public SaveSnapshotAction(ConfigElement actionElement) {
		fileName = actionElement.getString("file");
		number = actionElement.getBooleanOrDefault("number", 
			Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
	}

	public void execute() {
		// The name is worked out again on every run, so a numbered snapshot picks the next free
		// index each time.
		File file = new File(SnapshotFileNames.uniqueFileName(fileName, SNAPSHOT_SUFFIX, number));
		Controller.saveSnapshot(file);
	}

}
