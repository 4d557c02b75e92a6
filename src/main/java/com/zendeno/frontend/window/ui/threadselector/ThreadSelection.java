/*
 * Turns one thread-selector item into a selection of all threads, one thread or one group, with
 * the mode fixed by the item's type at construction. Callers read it as a set of thread ids, a set
 * of snapshots, a string key or a display name.
 */
package com.zendeno.frontend.window.ui.threadselector;

import com.zendeno.core.heapdump.ThreadSnapshot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ThreadSelection
{
	private static final int MODE_ALL = 1;
	private static final int MODE_THREAD = 2;
	private static final int MODE_GROUP = 3;

	private int mode;
	private Object value;
	private ThreadSnapshot thread;
	private ThreadGroupNode group;

	public ThreadSelection(Object f_value)
	{
		this.value = f_value;
		// ALL_GROUPS is matched by identity. Any other unknown type throws, and a null value fails
		// with NullPointerException from getClass.
		if (f_value == ThreadGroupNode.ALL_GROUPS)
			mode = MODE_ALL;
		else if (f_value instanceof ThreadSnapshot)
		{
			mode = MODE_THREAD;
			thread = (ThreadSnapshot)f_value;
		}
		else if (f_value instanceof ThreadGroupNode)
		{
			mode = MODE_GROUP;
			group = (ThreadGroupNode)f_value;
		}
		else
			throw new RuntimeException("Unknown selection item: " + f_value.getClass().getName());
	}

	public Object getValue()
	{
		return value;
	}

	/**
	 * Returns null rather than an empty set in all-threads mode, so callers must test for it; the
	 * single-thread set is immutable.
	 */
	public Set<Long> getThreadIds()
	{
		switch (mode) {
		case MODE_ALL:
			return null;
		case MODE_THREAD:
			return Collections.singleton(thread.getThreadId());
		case MODE_GROUP:
			// The group's threads are read at call time, so the result follows the group's current
			// list, which rebuild can shrink.
			Set<Long> ids = new HashSet<>(group.getThreadCount());
			for (ThreadSnapshot snapshot : group.getThreads())
				ids.add(snapshot.getThreadId());
			return ids;
		}
		throw new RuntimeException("Unknown selection mode: " + mode);
	}

	public Set<ThreadSnapshot> getThreads()
	{
		switch (mode) {
		case MODE_ALL:
			return null;
		case MODE_THREAD:
			return Collections.singleton(thread);
		case MODE_GROUP:
			Set<ThreadSnapshot> ids = new HashSet<ThreadSnapshot>(group.getThreadCount());
			for (ThreadSnapshot snapshot : group.getThreads()) {
				ids.add(snapshot);
			}
			return ids;
		}
		throw new RuntimeException("Unknown selection mode: " + mode);
	}

	public String getKey()
	{
		// Example keys: a thread with id 42 gives __zendeno_THREAD_42, and a group named main
		// gives __zendeno_THREADGROUP_main.
		switch (mode)
		{
		case MODE_ALL: return "__zendeno_ALL_THREADS";
		case MODE_THREAD: return "__zendeno_THREAD_" + thread.getThreadId();
		case MODE_GROUP: return "__zendeno_THREADGROUP_" + group.getName();
		}
		throw new RuntimeException("Unknown selection mode: " + mode);
	}

	public String toString()
	{
		switch (mode)
		{
		case MODE_ALL: return "All threads";
		case MODE_THREAD: return thread.toString();
		case MODE_GROUP: return group.getName();
		}
		throw new RuntimeException("Unknown selection mode: " + mode);
	}
}
