/*
 * Holds five visibility flags for the thread monitor view: runnable, waiting on a condition,
 * waiting on a monitor, network I/O and dead. saveTo writes each flag under its own key in a
 * threadsMonitorView element added to the parent. loadFrom reads them back from that child and
 * keeps the current value for any missing key. There are no subclass hooks.
 */
package com.zendeno.frontend.settings.views;

import org.jdom.Element;

public final class ThreadsMonitorSettings extends SettingsBase
{
	private static final String THREADS_MONITOR_VIEW_TAG = "threadsMonitorView";
	private static final String SHOW_RUNNABLE_TAG = "showRunnable";
	private static final String SHOW_WAITING_ON_CONDITION_TAG = "showWaitingOnCondition";

	private static final String SHOW_WAITING_ON_MONITOR_TAG = "showWaitingOnMonitor";

	private static final String SHOW_NET_IO_TAG = "showNetIo";
	private static final String SHOW_DEAD_TAG = "showDead";

	/**
	 * Every group starts visible except dead threads, which start hidden.
	 */
	private boolean showRunnable = true;
	private boolean showWaitingOnCondition = true;

	private boolean showWaitingOnMonitor = true;

	private boolean showNetIo = true;
	private boolean showDead = false;

	public boolean isShowRunnable()
	{
		return showRunnable;
	}

	public void setShowRunnable(boolean showRunnable)
	{
		this.showRunnable = showRunnable;
	}

	public boolean isShowWaitingOnCondition()
	{
		return showWaitingOnCondition;
	}

	public void setShowWaitingOnCondition(boolean showWaitingOnCondition)
	{
		this.showWaitingOnCondition = showWaitingOnCondition;
	}

	public boolean isShowWaitingOnMonitor()
	{
		return showWaitingOnMonitor;
	}

	public void setShowWaitingOnMonitor(boolean showWaitingOnMonitor)
	{
		this.showWaitingOnMonitor = showWaitingOnMonitor;
	}

	public boolean isShowNetIo()
	{
		return showNetIo;
	}

	public void setShowNetIo(boolean showNetIo)
	{
		this.showNetIo = showNetIo;
	}

	public boolean isShowDead()
	{
		return showDead;
	}

	public void setShowDead(boolean showDead)
	{
		this.showDead = showDead;
	}

	@Override
	public void saveTo(Element element)
	{
		// The element name is fixed, so a second saveTo into the same parent adds a second
		// threadsMonitorView element, and loadFrom reads only the first, since JDOM getChild
		// returns the first match.
		Element newElement = new Element(THREADS_MONITOR_VIEW_TAG);
		writeBoolean(newElement, SHOW_RUNNABLE_TAG, showRunnable);
		writeBoolean(newElement, SHOW_WAITING_ON_CONDITION_TAG, showWaitingOnCondition);

		writeBoolean(newElement, SHOW_WAITING_ON_MONITOR_TAG, showWaitingOnMonitor);

		writeBoolean(newElement, SHOW_NET_IO_TAG, showNetIo);

		writeBoolean(newElement, SHOW_DEAD_TAG, showDead);


		element.addContent(newElement);
	}

	@Override
	public void loadFrom(Element element)
	{
		// With no threadsMonitorView child, nothing is read and every flag keeps its current
		// value, which on a new object are the initial values declared above.
		Element child = element.getChild(THREADS_MONITOR_VIEW_TAG);
		if (child != null)
		{
			showRunnable = readBoolean(child, SHOW_RUNNABLE_TAG, showRunnable);
			showWaitingOnCondition = readBoolean(child, SHOW_WAITING_ON_CONDITION_TAG, showWaitingOnCondition);
			showWaitingOnMonitor = readBoolean(child, SHOW_WAITING_ON_MONITOR_TAG, showWaitingOnMonitor);
			showNetIo = readBoolean(child, SHOW_NET_IO_TAG, showNetIo);
			showDead = readBoolean(child, SHOW_DEAD_TAG, showDead);
		}
	}
}
