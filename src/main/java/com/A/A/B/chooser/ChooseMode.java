package com.A.A.B.chooser;

/**
 * Dialog modes; each label is used as OK button text and in the title.
 */
public enum ChooseMode {
	SHOW("OK"),
	OPEN("Open"),
	SAVE("Save");

	private String label;

	ChooseMode(String label) {
		this.label = label;
	}

	public String toString() {
		return label;
	}
}
