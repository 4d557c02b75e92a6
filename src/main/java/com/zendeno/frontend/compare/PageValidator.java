package com.zendeno.frontend.compare;

import java.awt.Component;

/**
 * Checks the input of a comparison wizard page before the wizard leaves it. A failing check reports
 * its error, which the wizard shows, and names the component that gets the focus.
 */
public abstract class PageValidator
{
    private String pageName;
    private String error;
    private Component focusComponent;

    public PageValidator(String pageName)
    {
        this.pageName = pageName;
    }

    public abstract boolean validate(AnalysisTask task);

    public String getPageName()
    {
        return pageName;
    }

    public void reportError(String message)
    {
        error = message;
    }

    public void showError(String message)
    {
        reportError(message);
    }

    public void focus(Component component)
    {
        focusComponent = component;
    }

    public void focusComponent(Component component)
    {
        focus(component);
    }

    /**
     * Runs the check; the error of a failed check goes to the task.
     */
    public boolean check(AnalysisTask task)
    {
        // Cleared before each run, so an error or focus from an earlier check is not shown again.
        error = null;
        focusComponent = null;
        if (validate(task))
        {
            return true;
        }
        // A failing validate that reported nothing passes a null error, which the task ignores.
        task.showValidationError(error, focusComponent);
        return false;
    }
}
