package com.zendeno.frontend.views.comparisons.memory.actions;

import com.zendeno.frontend.comparison.ComparisonView;
import com.zendeno.frontend.comparison2.AllocationTreeComparison;
import com.zendeno.frontend.comparison2.ClassComparison;

/**
 * Opens the allocation tree comparison for the class or package selected in the objects
 * comparison.
 */
public class SecondaryClassAction extends PrimaryClassAction
{
    /**
     * Same behaviour as PrimaryClassAction; only the texts and the comparison class differ.
     */
    public SecondaryClassAction(ComparisonView view)
    {
        super(view);
        putValue(NAME, "Compare Allocation Trees");
        putValue(SHORT_DESCRIPTION, "Compare the allocation trees of the selected class or package");
    }

    @Override
    protected Class<? extends ClassComparison> getComparisonClass()
    {
        return AllocationTreeComparison.class;
    }
}
