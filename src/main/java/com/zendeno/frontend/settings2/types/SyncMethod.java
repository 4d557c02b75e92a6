/*
 * Lists the ways of synchronizing a configuration. Each has a numeric string code, returned by
 * getKey, and a description, returned by toString. getOptions and allValues both return all three
 * entries.
 */
package com.zendeno.frontend.settings2.types;

import com.ui.platform.EnumOptions;

public enum SyncMethod implements EnumOptions<SyncMethod>{
	

    MANUAL("1", "Manual synchronization"),
    COPY("2", "Copy config file to directory"),
    COMMAND("3", "Execute command");


	private String code, description;


	SyncMethod(String code, String description) {
		this.code = code;
		this.description = description;
	}

	/* accessors ===============================================================*/


	public String getCode() {
		return code;
	}


	public SyncMethod[] allValues() {
		return SyncMethod.values();
	}


	public String toString() {
		return description;
	}

	public String getKey() {
		return getCode();
	}

	public SyncMethod[] getOptions() {
		return values();
	}
}
