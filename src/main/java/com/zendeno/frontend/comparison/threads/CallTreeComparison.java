/*
 * Comparison entry that builds a differential call tree from the selected snapshots. It is not
 * thread aware and uses the call-time options panel for its extra settings.
 */
package com.zendeno.frontend.comparison.threads;

import com.zendeno.frontend.comparison.setup.ComparisonPanel;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.ComparisonContext;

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
		// Fully qualified because the comparison class has the same simple name as this one.
		return new com.zendeno.frontend.comparison.tree.CallTreeComparison(context, getSnapshots());
	}

	@Override
	public boolean isThreadAware()
	{
		return false;
	}

	@Override
	protected ComparisonPanel createExtraSettings()
	{
		return new CallTimeComparisonOptions(this);
	}
}
