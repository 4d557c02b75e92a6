/*
 * Task grouping the VM telemetry comparisons under one title: a memory comparison page, then
 * telemetry comparisons for object, class and thread statistics.
 */
package com.zendeno.frontend.compare.options;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.comparison3.ComparisonAction;
import com.zendeno.frontend.snapshots.ComparisonFrontend;

import java.util.ArrayList;
import java.util.List;

public class VmTelemetryComparisonGroup extends AnalysisTask
{
	private static final String title = "VM telemetry";


	public VmTelemetryComparisonGroup(ComparisonFrontend frontend, ComparisonAction action)
	{
		super(title, frontend, action);
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	protected List<ComparisonBase> createComparisons()
	{
		// A new list is built on each call, and the order of the adds is the order the comparisons
		// appear in.
		ArrayList<ComparisonBase> comparisons = new ArrayList<ComparisonBase>();

		comparisons.add(new MemoryComparisonPage(this));
		comparisons.add(new TelemetryComparison(this, TelemetryType.OBJECT_STATISTICS));
		comparisons.add(new TelemetryComparison(this, TelemetryType.CLASS_STATISTICS));
		comparisons.add(new TelemetryComparison(this, TelemetryType.THREAD_STATISTICS));

		return comparisons;
	}

	@Override
	protected String getDescription()
	{
		return "All comparisons are between multiple snapshots and compare certain values of the selected telemetry type.";
	}
}
