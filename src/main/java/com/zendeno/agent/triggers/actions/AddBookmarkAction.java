/*
 * Adds a bookmark with a configured description and dashed flag, optionally in a custom color.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.Controller;

import java.awt.Color;

public class AddBookmarkAction extends TriggerAction {

	private String description;
	private Color color;
	private boolean dashed;

	public AddBookmarkAction(ConfigElement actionElement) {
		description = actionElement.getString("description");
		// color stays null unless useCustomColor is true; customColor is passed as an RGB int
		// (default 0, black).
		if (actionElement.getBooleanOrDefault("useCustomColor", "true", "false", false)) {
			int customColor = actionElement.getIntOrDefault("customColor", 0);
			color = new Color(customColor);
		}
		dashed = actionElement.getBooleanOrDefault("dashed", "true", "false", false);
	}

	public void execute() {
		Controller.addBookmark(description, color, dashed);
	}

}
