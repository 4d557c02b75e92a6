/*
 * List and combo model behind the thread selector. update merges incoming ThreadInfo objects, cast
 * to ThreadSnapshot, into name-keyed groups. It also moves the selection to the newest snapshot of
 * a replaced thread and queues a rebuild through FrontendApplication.invokeLater. rebuild flattens
 * the groups into items: ALL_GROUPS first, then each group in name order followed by those of its
 * threads that appear in the latest update, dropping the others from the group. getElementAt also
 * feeds the shared ThreadCellRenderer its tree-line flags.
 */
package com.zendeno.frontend.window.ui.threadselector;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.FrontendApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ThreadSelectorModel extends AbstractListModel implements ComboBoxModel
{
	private TreeMap<String, ThreadGroupNode> groups = new TreeMap<>();
	private Map<Long, ThreadGroupNode> groupsByThreadId = new HashMap<>();

	private ArrayList items;
	private Object selectedItem = ThreadGroupNode.ALL_GROUPS;
	private ThreadCellRenderer renderer;
	/**
	 * Index in items of the last group row, or 0 when there are no groups.
	 */
	private int lastGroupIndex;
	/**
	 * Serves only as an initial capacity hint for items.
	 */
	private int modCount = 1;
	/**
	 * Threads from the latest update; a deferred rebuild always uses these.
	 */
	private Collection<? extends ThreadInfo> pendingThreads;

	public ThreadCellRenderer getRenderer()
	{
		return renderer;
	}

	public int getLastGroupIndex()
	{
		return lastGroupIndex;
	}

	public ArrayList getItems()
	{
		return items;
	}

	public void fireItemsChanged()
	{
		fireContentsChanged(this, 0, getSize());
	}

	public Object getSelectedItem()
	{
		return selectedItem;
	}

	public void setSelectedItem(Object f_selectedItem)
	{
		this.selectedItem = f_selectedItem;
	}

	public int getSize()
	{
		// items stays null until the first rebuild, so until then the model reads as empty.
		return items == null ? 0 : items.size();
	}

	public ThreadGroupNode getGroup(String f_name)
	{
		return groups.get(f_name);
	}

	public Object getElementAt(int f_index)
	{
		List items = this.items;
		if (items == null)
			return null;
		Object item =  items.get(f_index);
		// The renderer depends on this side effect. With items [ALL, gA, t1, t2, gB, t3] and
		// lastGroupIndex 4, gB and t3 are marked as in the last group. t2 and t3 get hasChildren
		// because the next item is a group or there is none.
		renderer.setLastChild(f_index >= lastGroupIndex);
		if (item instanceof ThreadSnapshot)
			renderer.setHasChildren(f_index == items.size() - 1 || items.get(f_index + 1) instanceof ThreadGroupNode);
		return item;
	}

	public synchronized void clear()
	{
		groups.clear();
		groupsByThreadId.clear();
		// With the groups emptied and null threads, items shrinks to just ALL_GROUPS.
		rebuild(null);
	}

	public synchronized void update(final Collection<? extends ThreadInfo> f_threads)
	{
		ThreadInfo newSelectedItem = null;
		pendingThreads = f_threads;

		for (ThreadInfo threadInfo : f_threads)
		{
			final ThreadGroupNode group = getOrCreateGroup(threadInfo.getGroupName());
			final ThreadSnapshot oldThread = group.addThread((ThreadSnapshot)threadInfo);

			// new thread
			if (oldThread == null)
			{
				modCount++;
				continue;
			}

			// The selection is compared by identity, so it is moved to the replacing snapshot to
			// stay selected.
			if (getSelectedItem() == oldThread)
				newSelectedItem = threadInfo;
		}

		if (newSelectedItem != null)
			setSelectedItem(newSelectedItem);

		FrontendApplication.invokeLater(new Runnable()
		{
			public void run()
			{
				synchronized (ThreadSelectorModel.this)
				{
					// Reads pendingThreads when it runs, so every rebuild queued before then uses
					// the newest collection.
					rebuild(pendingThreads);
				}
			}
		});
	}

	private synchronized void rebuild(Collection f_threads)
	{
		ArrayList items = new ArrayList(modCount);
		items.add(ThreadGroupNode.ALL_GROUPS);

		int lastGroupIndex = 0;
		Iterator it = groups.values().iterator();

		if (f_threads != null)
		{
			while (it.hasNext())
			{
				ThreadGroupNode group = (ThreadGroupNode)it.next();
				// Recorded before the add, so it is the index the last group takes.
				if (! it.hasNext())
					lastGroupIndex = items.size();
				items.add(group);

				for (Iterator it2 = group.getThreads().iterator(); it2.hasNext();)
				{
					ThreadSnapshot thread = (ThreadSnapshot)it2.next();
					// Threads missing from the latest update are removed from their group
					// permanently; groups left empty are still listed.
					if (f_threads.contains(thread))
					{
						items.add(thread);
						// Entries in groupsByThreadId are dropped only by clear.
						groupsByThreadId.put(thread.getThreadId(), group);
					}
					else
						it2.remove();
				}
			}
		}

		this.items = items;
		this.lastGroupIndex = lastGroupIndex;

		// Listeners are notified only after both items and lastGroupIndex are replaced.
		fireItemsChanged();
	}

	private ThreadGroupNode getOrCreateGroup(String f_name)
	{
		ThreadGroupNode group = groups.get(f_name);
		if (group == null)
		{
			group = new ThreadGroupNode(f_name);
			groups.put(f_name, group);
			modCount++;
		}
		return group;
	}

	public ThreadSelectorModel(boolean f_showGroupName)
	{
		renderer = new ThreadCellRenderer(f_showGroupName);
	}

	public void setItems(ArrayList f_items, int f_lastGroupIndex)
	{
		items = f_items;
		lastGroupIndex = f_lastGroupIndex;
	}

	public ThreadGroupNode getGroupOf(ThreadSnapshot f_thread)
	{
	  return groupsByThreadId.get(f_thread.getThreadId());
	}

	public interface ItemVisitor
	{
		void visit(Object f_item);
		void finish();
	}

	public void forEachItem(ItemVisitor f_visitor)
	{
		// Requires a rebuild to have set items; visit runs for each item, then finish runs once.
		for (Object item : items)
			f_visitor.visit(item);
		f_visitor.finish();
	}
}
