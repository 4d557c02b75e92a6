/*
 * Prints a configured message to the trigger log writer.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.agent.triggers.TriggerLog;

public class PrintMessageAction extends TriggerAction {

	private String message;

	public PrintMessageAction(ConfigElement actionElement) {
		message = actionElement.getString("message");
    }

	public void execute() {
		TriggerLog.writer.println(message);
	}

}
