/*
 * Names the step for class selections. Grouped mode speaks of java.lang.Class objects, otherwise
 * of classes, and LabelListDescription picks singular or plural by the label count.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

public class ClassGroupDescription extends EntityDescription
{
	public ClassGroupDescription(ClassHeapStats[] stats, boolean isGrouped, HeapWalkerView view)
	{
		super(stats, isGrouped, view);
	}

	@Override
	protected String getPluralName()
	{
		return isGrouped() ? "java.lang.Class objects" : "classes";
	}

	@Override
	protected String getSingularName()
	{
		return isGrouped() ? "java.lang.Class object" : "Class";
	}
}
