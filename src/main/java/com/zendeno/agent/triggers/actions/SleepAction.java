/*
 * Delays a group of follow-up actions on a background thread; readActions fills that group through
 * addAction.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.agent.triggers.TriggerManager;

import java.util.ArrayList;
import java.util.List;

public class SleepAction extends TriggerAction {

	long sleepMillis;
	List actions = new ArrayList();

	public SleepAction(ConfigElement actionElement) {
		sleepMillis = TriggerManager.getTimeMillis(actionElement.getRequiredInt("time"), 
			actionElement.getString("timeUnit"));
	}

	public void addAction(TriggerAction action) {
		actions.add(action);
	}

	/**
	 * Each call starts a new daemon thread and returns at once, so the delayed actions do not hold
	 * up the caller. Being a daemon, the thread does not keep the JVM alive, and actions still
	 * waiting at exit never run.
	 */
	public void execute() {
		Thread t = new Thread("_zendeno_trigger_sleep") {
			{
				setDaemon(true);
			}
			public void run() {
				try {
					// On interrupt the trace is printed and the actions run early.
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < actions.size(); i++) {
					((TriggerAction) actions.get(i)).execute();
				}
			}
		};
		t.start();
	}

}
