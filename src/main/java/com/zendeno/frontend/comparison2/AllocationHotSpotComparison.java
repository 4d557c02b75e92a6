/*
 * Compares allocation hot spots as a table, for the selected class or package. It reuses the class
 * selection and settings flow of ClassComparison. Extra settings come from a filtered-classes
 * panel, and the result comes from an allocation hot spot loader built from the context and the
 * snapshot source.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.loaders.AllocationHotSpotLoader;

public class AllocationHotSpotComparison extends ClassComparison
{
    public AllocationHotSpotComparison(MemoryComparisonGroup parent)
    {
        super(parent);
    }

    @Override
    public String getTitle()
    {
        return "Allocation hot spot comparison";
    }

    @Override
    public String getShortName()
    {
        return "AllocationHotSpots";
    }

    @Override
    protected boolean isTableComparison()
    {
        return true;
    }

    @Override
    public String getDescription()
    {
        return "Calculates a comparison of the allocation hot spots between two snapshots. " +
               "Use this comparison to analyze a selected class or package.";
    }

    @Override
    protected Comparison createComparison(ComparisonContext context)
    {
        // A new loader is built for each call from the current context and snapshot source.
        return new AllocationHotSpotLoader(context, getSnapshotSource());
    }

    @Override
    protected AggregationLivenessPanel createExtraSettings()
    {
        // Uses the filtered-classes options in place of the plain aggregation and liveness panel.
        return new FilteredClassesOptions(this);
    }
}
