/*
 * Groups the memory comparisons under the label "Memory", used both for the task passed to the
 * superclass and for getName. Its sub-comparisons are built on request and receive this group as
 * parent.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.comparison3.ComparisonAction;

import java.util.ArrayList;
import java.util.List;

public class MemoryComparisonGroup extends AnalysisTask
{
    private static final String MEMORY_LABEL = "Memory";

    public MemoryComparisonGroup(ComparisonFrontend frontend, ComparisonAction model)
    {
        super(MEMORY_LABEL, frontend, model);
    }

    @Override
    public String getName()
    {
        return MEMORY_LABEL;
    }
    
    @Override
    protected List<ComparisonBase> createSubGroups()
    {
        ArrayList<ComparisonBase> result = new ArrayList<ComparisonBase>();

        // The list order, objects, then allocation hot spots, then allocation tree, is the order
        // of the sub-comparisons.
        result.add(new ObjectsComparison(this));
        result.add(new AllocationHotSpotComparison(this));
        result.add(new AllocationTreeComparison(this));

        return result;
    }

    @Override
    protected String getDetailText()
    {
        // This group supplies no detail text.
        return null;
    }
}
