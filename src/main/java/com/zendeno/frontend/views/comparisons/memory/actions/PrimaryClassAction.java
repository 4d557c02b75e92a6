package com.zendeno.frontend.views.comparisons.memory.actions;

import com.zendeno.core.comm.message.GroupingMode;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.comparison.ComparisonRow;
import com.zendeno.frontend.comparison.ComparisonView;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.comparison2.AllocationHotSpotComparison;
import com.zendeno.frontend.comparison2.ClassComparison;
import com.zendeno.frontend.comparison3.ComparisonAction;
import com.zendeno.frontend.comparison3.MemoryComparisonAction;

import java.awt.event.ActionEvent;

/**
 * Opens the allocation hot spot comparison for the class or package selected in the objects
 * comparison.
 */
public class PrimaryClassAction extends ToolbarAction
{
    /**
     * Starts disabled; the action does nothing until enabled from outside.
     */
    private ComparisonView view;

    public PrimaryClassAction(ComparisonView view)
    {
        this.view = view;
        putValue(NAME, "Compare Allocation Hot Spots");
        putValue(SHORT_DESCRIPTION, "Compare the allocation hot spots of the selected class or package");
        setEnabled(false);
    }

    protected Class<? extends ClassComparison> getComparisonClass()
    {
        return AllocationHotSpotComparison.class;
    }

    /**
     * Does nothing without a selection. Otherwise it opens the first comparison of the requested
     * class found in a memory comparison wizard. If there is none, nothing happens.
     */
    public void actionPerformed(ActionEvent event)
    {
        ComparisonRow row = view.getSelectedRecord();
        if (row == null)
        {
            return;
        }
        String name = row.getTitle();
        // At package level the title is a package, so it becomes a wildcard, e.g. "com.foo" gives
        // "com.foo.*".
        if (view.getLoader().getAggregationLevel() == GroupingMode.PACKAGE)
        {
            name = name + ".*";
        }
        for (ComparisonAction action : view.getLoader().getFrontend().getComparisonActions())
        {
            if (action instanceof MemoryComparisonAction)
            {
                AnalysisTask wizard = action.getView();
                for (ComparisonBase comparison : wizard.getComparisons())
                {
                    if (getComparisonClass().isInstance(comparison))
                    {
                        ((ClassComparison)comparison).getClassSelection().isValidEntry(name);
                        wizard.setReference(comparison);
                        wizard.display(view.getLoader().getFrontend().getWindow());
                        // Only the first matching comparison is opened.
                        return;
                    }
                }
            }
        }
    }
}
