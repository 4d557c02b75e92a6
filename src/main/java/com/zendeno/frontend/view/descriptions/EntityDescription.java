/*
 * Base for class and package descriptions. It turns each ClassHeapStats into a label through the
 * view's class tree before the label list is built, and keeps the grouped flag that subclasses use
 * to pick their wording.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

public abstract class EntityDescription extends LabelListDescription
{
	private boolean grouped;

	/**
	 * Static, since it runs inside the super call before this object's fields exist.
	 */
	private static String[] toLabels(ClassHeapStats[] stats, HeapWalkerView view)
	{
		String[] labels = new String[stats.length];
		for (int i = 0; i < stats.length; i++)
		{
			labels[i] = stats[i].getLabel(view.getModel().getSectionPanel().getClassTree());
		}
		return labels;
	}

	protected EntityDescription(ClassHeapStats[] stats, boolean isGrouped, HeapWalkerView view)
	{
		super(toLabels(stats, view), view);
		this.grouped = isGrouped;
	}

	public boolean isGrouped()
	{
		return grouped;
	}
}
