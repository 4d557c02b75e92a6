/*
 * Client property key names; SPACER_KEY flags a component that follows a separator or spacer.
 */
package com.app.ui.menu;

public interface SpacerKeys {
	public static final String SPACER_KEY = "spacer";

	public static final String SPACER_INDEX_KEY = "spacerIndex";
}
