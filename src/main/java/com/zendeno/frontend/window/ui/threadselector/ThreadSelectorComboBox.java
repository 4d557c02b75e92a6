/*
 * Combo box for choosing all threads, a thread group or a single thread from a ThreadSelectorModel
 * list. That list holds ALL_GROUPS first, then each group followed by its threads. A
 * ThreadSelection stored through setSelection overrides the box's own selected item, and
 * selectThread finds entries by group and thread name.
 */
package com.zendeno.frontend.window.ui.threadselector;

import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.window.ui.SelectionComponent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ThreadSelectorComboBox extends JComboBox implements SelectionComponent<ThreadSelection>
{
	private ThreadSelection selection;

	public ThreadSelectorComboBox()
	{
		setModel(new ThreadSelectorModel(true));
		// Sizes the box to fit the all-groups label.
		setPrototypeDisplayValue(ThreadGroupNode.ALL_GROUPS);
	}

	public void setSelection(ThreadSelection f_selection)
	{
		this.selection = f_selection;
	}

	public ThreadSelection getSelection()
	{
		// Without a stored selection, wraps the current item; an item of unknown type makes
		// ThreadSelection throw.
		if (selection == null)
			return new ThreadSelection(getSelectedItem());
		return selection;
	}

	public void applySelection(ThreadSelection f_selection)
	{
		setSelectedItem(f_selection.getValue());
	}

	public JComponent getComponent()
	{
		return this;
	}

	@Override public void setModel(ComboBoxModel f_model)
	{
		super.setModel(f_model);
		// The model's own renderer is installed because that model pushes tree-line state into it
		// during getElementAt.
		if (f_model instanceof ThreadSelectorModel)
			setRenderer(((ThreadSelectorModel)f_model).getRenderer());
	}

	public boolean selectThread(String f_groupName, String f_threadName)
	{
		// Both names null selects index 0, the all-groups entry.
		if (f_groupName == null && f_threadName == null)
		{
			setSelectedIndex(0);
			return true;
		}

		ComboBoxModel model = getModel();
		int size = model.getSize();

		// Starts at 1 to skip ALL_GROUPS.
		int start = 1;

		if (f_groupName != null)
		{
			boolean foundGroup = false;
			for (int i = start; i < size; i++)
			{
				Object o = model.getElementAt(i);
				if (o instanceof ThreadGroupNode)
				{
					ThreadGroupNode group = (ThreadGroupNode)o;
					// Group names match case-insensitively, and the loop keeps going, so with
					// duplicate matches the thread search starts after the last matching group.
					if (group.getName().equalsIgnoreCase(f_groupName))
					{
						if (f_threadName == null)
						{
							setSelectedIndex(i);
							return true;
						}

						start = i + 1;
						foundGroup = true;
					}
				}
			}

			if (! foundGroup)
			{
				System.err.println("Could not find thread group with name \"" + f_groupName + "\"");
				return false;
			}
		}

		for (int i = start; i < size; i++)
		{
			Object o = model.getElementAt(i);
			// Reaching the next group ends the search inside the chosen group, returning false
			// without printing anything.
			if (f_groupName != null && o instanceof ThreadGroupNode)
				return false;
			if (o instanceof ThreadSnapshot)
			{
				ThreadSnapshot thread = (ThreadSnapshot)o;
				// Thread names match case-sensitively; with no group name given, the first match
				// anywhere wins.
				if (thread.getThreadName().equals(f_threadName))
				{
					setSelectedIndex(i);
					return true;
				}
			}
		}

		System.err.println("Could not find thread with name \"" + f_threadName + "\"");
		return false;
	}
}
