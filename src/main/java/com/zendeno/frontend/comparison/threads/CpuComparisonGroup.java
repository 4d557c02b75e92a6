package com.zendeno.frontend.comparison.threads;

import com.zendeno.frontend.comparison.setup.ComparisonGroupBase;
import com.zendeno.frontend.comparison.setup.ComparisonNode;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.comparison.model.ComparisonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level "CPU" node that holds the call-time and thread-time comparisons.
 */
public class CpuComparisonGroup extends ComparisonGroupBase
{
    private static final String CPU_LABEL = "CPU";

    public CpuComparisonGroup(ComparisonFrontend frontend, ComparisonModel model)
    {
        super(CPU_LABEL, frontend, model);
    }

    @Override
    public String getName()
    {
        return CPU_LABEL;
    }
    
    @Override
    protected List<ComparisonNode> createSubGroups()
    {
        // The order in which the comparisons are added here is their child order under this group.
        ArrayList<ComparisonNode> result = new ArrayList<ComparisonNode>();

        result.add(new CallTimesComparison(this));
        result.add(new ThreadTimeComparison(this));

        return result;
    }

    @Override
    protected String getDetailText()
    {
        return null;
    }
}
