/*
 * Package counterpart of ClassGroupDescription. Grouped mode speaks of the java.lang.Class objects
 * of packages, otherwise of packages, with singular or plural chosen by label count.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

public class PackageDescription extends EntityDescription
{
	public PackageDescription(ClassHeapStats[] stats, boolean isGrouped, HeapWalkerView view)
	{
		super(stats, isGrouped, view);
	}

	@Override
	protected String getPluralName()
	{
		return isGrouped() ? "java.lang.Class objects of packages" : "packages";
	}

	@Override
	protected String getSingularName()
	{
		return isGrouped() ? "java.lang.Class objects of package" : "Package";
	}
}
