/*
 * Groups the CPU comparisons under the label "CPU", used both for the task passed to the
 * superclass and for getName. Its sub-comparisons are built on request and receive this group as
 * their parent.
 */
package com.zendeno.frontend.comparison.threads;

import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.comparison3.ComparisonAction;

import java.util.ArrayList;
import java.util.List;

public class CpuComparisonGroup extends AnalysisTask
{
    private static final String CPU_LABEL = "CPU";

    public CpuComparisonGroup(ComparisonFrontend frontend, ComparisonAction model)
    {
        super(CPU_LABEL, frontend, model);
    }

    @Override
    public String getName()
    {
        return CPU_LABEL;
    }
    
    @Override
    protected List<ComparisonBase> createSubGroups()
    {
        // The order of this list is the order of the sub-comparisons: call tree first, then hot
        // spots.
        ArrayList<ComparisonBase> result = new ArrayList<ComparisonBase>();

        result.add(new CallTreeComparison(this));
        result.add(new HotSpotComparison(this));

        return result;
    }

    @Override
    protected String getDetailText()
    {
        // This group supplies no detail text.
        return null;
    }
}
