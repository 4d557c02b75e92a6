/*
 * Stands in for a heap view when retained sizes were not calculated, showing a fixed notice under
 * a title key built from the replaced view's name.
 */
package com.zendeno.frontend.allocations.view;

import com.zendeno.frontend.memory.views.HeapViewPanel;

import javax.swing.Icon;

public class RetainedSizeUnavailableView extends AbstractTitledView
{
    public static final String retainedSizeNoticeKey = "retainedSizeNotice";

    private static final String keyPrefix = "zendeno.views.heapwalker.";
    private static final String keySuffix = ".retainedSizeDependency";

    private String viewName;

    public RetainedSizeUnavailableView(HeapViewPanel viewPanel, Icon icon, String viewName)
    {
        // The icon goes to the titled base view; viewName is only used to build the title key.
        super(viewPanel, icon);
        this.viewName = viewName;
    }

    @Override
    public String getTitle()
    {
        // Example: viewName "biggestObjects" gives
        // "zendeno.views.heapwalker.biggestObjects.retainedSizeDependency".
        return keyPrefix + viewName + keySuffix;
    }

    @Override
    protected String getLabelText()
    {
        return "This view is not available when retained size calculation has been disabled";
    }
}
