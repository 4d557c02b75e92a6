package com.zendeno.frontend.views.comparisons.common.trees;

/**
 * What the rows of a tree comparison view share: the view, which holds the display settings.
 */
public class ComparisonDetails
{
    /**
     * The view itself; getModel and getContext both return this same object.
     */
    private ComparisonModelBase model;

    public ComparisonDetails(ComparisonModelBase model)
    {
        this.model = model;
    }

    public ComparisonModelBase getModel()
    {
        return model;
    }

    public ComparisonModelBase getContext()
    {
        return model;
    }
}
