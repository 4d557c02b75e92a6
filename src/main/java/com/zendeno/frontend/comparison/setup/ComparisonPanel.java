package com.zendeno.frontend.comparison.setup;

import com.zendeno.frontend.compare.WizardPage;

/**
 * An options page of a comparison that creates its components as soon as it is constructed, so
 * overrides of the component hooks run before the subclass's own constructor.
 */
public abstract class ComparisonPanel extends WizardPage
{
    protected ComparisonPanel(ComparisonBase parent)
    {
        super(parent, null);
        // The page name is the concrete class name; SelectionPanel creates its validator with it.
        setName(getClass().getName());
        init();
    }

    @Override
    public String getTitle()
    {
        return "Options";
    }
}
