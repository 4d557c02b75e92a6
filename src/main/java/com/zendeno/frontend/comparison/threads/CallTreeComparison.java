package com.zendeno.frontend.comparison.threads;

import com.zendeno.frontend.snapshots.compare.OptionsPanel;
import com.zendeno.frontend.snapshots.comparison.Comparison;
import com.zendeno.frontend.snapshots.comparison.ComparisonContext;

/**
 * Page for a differential call tree of two snapshots. It is not thread-aware and takes its extra
 * settings from the call time options panel.
 */
public class CallTreeComparison extends ThreadComparison
{
	public CallTreeComparison(CpuComparisonGroup pageGroup)
	{
		super(pageGroup);
	}

	@Override
	public String getTitle()
	{
		return "Call tree comparison";
	}

	@Override
	public String getTypeName()
	{
		return "CallTree";
	}

	@Override
	public String getDescription()
	{
		return "Calculates a differential call tree of two snapshots. Use"
				+ " this comparison to show a detailed analysis of of the"
				+ " performance changes between two runs.";
	}

	@Override
	protected Comparison createComparison(ComparisonContext context)
	{
		return new com.zendeno.frontend.snapshots.comparison.tree.DifferentialCallTreeComparison(context, getSnapshots());
	}

	@Override
	public boolean isThreadAware()
	{
		return false;
	}

	@Override
	protected OptionsPanel createExtraSettings()
	{
		return new CallTimeComparisonOptions(this);
	}
}
