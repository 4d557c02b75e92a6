/*
 * A named thread group that keeps its ThreadSnapshot list sorted by thread name and then by thread
 * id. addThread either swaps an updated snapshot into its existing slot or inserts it at its
 * binary-search position, so the list stays ordered for ThreadSelectorModel's rebuild. Groups
 * compare and test equal by name only.
 */
package com.zendeno.frontend.window.ui.threadselector;

import com.zendeno.core.heapdump.ThreadSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ThreadGroupNode implements Comparable<ThreadGroupNode>
{
	/**
	 * Identity-only sentinel for the all-groups entry; no ThreadGroupNode equals it.
	 */
	public static final Object ALL_GROUPS = new Object();

	private String name;
	private List<ThreadSnapshot> threads = new ArrayList<>();

	public String getName()
	{
		return name;
	}

	public int getThreadCount()
	{
		return threads.size();
	}

	public List<ThreadSnapshot> getThreads()
	{
		return threads;
	}

	/**
	 * Linear scan that returns the first thread whose name matches exactly, or null if none does.
	 */
	public ThreadSnapshot findThread(String f_threadName)
	{
		for (Iterator it = threads.iterator(); it.hasNext();)
		{
			ThreadSnapshot thread = (ThreadSnapshot)it.next();
			if (thread.getThreadName().equals(f_threadName))
				return thread;
		}

		return null;
	}

	/**
	 * Add or update a thread
	 * @return the old thread which has been replaced, or <code>null</code> if it is a new thread
	 */
	public ThreadSnapshot addThread(ThreadSnapshot f_thread)
	{
		// is the thread already part of the list?
		ThreadSnapshot oldThread = null;
		// indexOf matches through ThreadSnapshot.equals, not through the name comparator.
		int oldIndex = threads.indexOf(f_thread);
		if (oldIndex >= 0)
		{
			oldThread = threads.get(oldIndex);

			// A matching name keeps the entry in place with no re-sort.
			if (oldThread.getThreadName().equals(f_thread.getThreadName()))
			{
				threads.set(oldIndex, f_thread);
				return oldThread;
			}

			// A renamed entry is removed and reinserted to keep the order, and the old snapshot is
			// still returned.
			threads.remove(oldThread);
		}

		// find where to insert the thread
		int index = Collections.binarySearch(threads, f_thread, THREAD_ORDER);
		if (index < 0)
			index = -index - 1;

		// add it in sorted order
		threads.add(index, f_thread);

		return oldThread;
	}

	private static ThreadComparator THREAD_ORDER = new ThreadComparator();

	private static class ThreadComparator implements Comparator<ThreadSnapshot>
	{
		public int compare(ThreadSnapshot f_o1, ThreadSnapshot f_o2)
		{
			int diff = f_o1.getThreadName().compareTo(f_o2.getThreadName());
			if (diff == 0)
				diff = f_o1.getThreadId().compareTo(f_o2.getThreadId());
			return diff;
		}
	}

	public ThreadGroupNode(String f_name)
	{
		this.name = f_name;
	}

	public int compareTo(ThreadGroupNode f_node)
	{
		return name.compareTo(f_node.name);
	}

	@Override public boolean equals(Object f_obj)
	{
		if (f_obj != null && f_obj instanceof ThreadGroupNode)
			return ((ThreadGroupNode)f_obj).name.equals(name);
		return false;
	}

	@Override public String toString()
	{
		return name;
	}
}
