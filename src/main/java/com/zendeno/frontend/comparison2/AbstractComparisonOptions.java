package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.comparison.setup.ComparisonBase;

/**
 * Aggregation and liveness options that subclasses extend with further choices.
 */
public abstract class AbstractComparisonOptions extends AggregationLivenessPanel
{
    /**
     * Adds nothing of its own; subclasses add the further options.
     */
    protected AbstractComparisonOptions(ComparisonBase selection)
    {
        super(selection);
    }
}
