/*
 * Combo box of ThreadStatus2 values, drawn by ThreadStatusRenderer, that switches between two
 * models. The model it starts with keeps the caller's chosen status, and a second model built from
 * the same values starts on ALL. useStatuses and useAllStatuses swap the box between the two, and
 * each model keeps its own selection.
 */
package com.zendeno.frontend.window.ui.threadselector;

import com.zendeno.core.comm.message.ThreadStatus2;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ThreadStatusComboBox extends JComboBox
{
	private ComboBoxModel statusModel;
	private ComboBoxModel allStatusModel;

	private static ThreadStatus2[] statuses(boolean f_allModel)
	{
		// The names look swapped: passing true returns ACTIVE_STATES and passing false returns every
		// value, ALL included.
		return f_allModel ? ThreadStatus2.ACTIVE_STATES : ThreadStatus2.values();
	}

	public ThreadStatusComboBox()
	{
		// Passing false lists every status value.
		this(ThreadStatus2.RUNNING, false);
	}

	public ThreadStatus2 getSelectedStatus()
	{
		return (ThreadStatus2) getSelectedItem();
	}

	public ComboBoxModel getStatusModel()
	{
		return statusModel;
	}

	public ComboBoxModel getAllStatusModel()
	{
		return allStatusModel;
	}

	public void setStatusModel(ComboBoxModel statusModel)
	{
		this.statusModel = statusModel;
	}

	public void setAllStatusModel(ComboBoxModel allStatusModel)
	{
		this.allStatusModel = allStatusModel;
	}

	public void useAllStatuses()
	{
		setModel(allStatusModel);
	}

	public void useStatuses()
	{
		setModel(statusModel);
	}

	public ThreadStatusComboBox(ThreadStatus2 f_selectedStatus, boolean f_allStatuses)
	{
		super(statuses(f_allStatuses));
		setRenderer(new ThreadStatusRenderer());
		setSelectedItem(f_selectedStatus);

		// Both models come from the same statuses call, so they hold the same values.
		statusModel = getModel();
		allStatusModel = new DefaultComboBoxModel(statuses(f_allStatuses));
		allStatusModel.setSelectedItem(ThreadStatus2.ALL);
	}

	public boolean selectStatus(String f_statusName)
	{
		// An unknown name returns false and leaves the selection unchanged.
		ThreadStatus2 status = ThreadStatus2.fromKey(f_statusName);
		if (status == null)
		{
			System.err.println("Could not find thread status with name \"" + f_statusName + "\"");
			return false;
		}
		setSelectedItem(status);
		return true;
	}

	@Override public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// Adds three pixels of width to the preferred size the look and feel computes.
		size.width += 3;
		return size;
	}
}
