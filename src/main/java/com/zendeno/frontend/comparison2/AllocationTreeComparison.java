/*
 * Builds a differential allocation tree for the selected class or package. It reuses the class
 * selection flow of ClassComparison with the plain aggregation and liveness panel. The result
 * comes from an allocation tree loader built from the context and the snapshot source.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.loaders.AllocationTreeLoader;

public class AllocationTreeComparison extends ClassComparison
{
    public AllocationTreeComparison(MemoryComparisonGroup parent)
    {
        super(parent);
    }

    @Override
    public String getTitle()
    {
        return "Allocation tree comparison";
    }

    @Override
    public String getShortName()
    {
        return "AllocationTree";
    }

    @Override
    public String getDescription()
    {
        return "Calculates a differential allocation tree of two snapshots " +
               "Use this comparison to analyze allocations of a selected class or package in detail.";
    }

    @Override
    protected Comparison createComparison(ComparisonContext context)
    {
        // A new loader is built for each call from the current context and snapshot source.
        return new AllocationTreeLoader(context, getSnapshotSource());
    }

    @Override
    protected AggregationLivenessPanel createExtraSettings()
    {
        return new AggregationLivenessPanel(this);
    }
}
