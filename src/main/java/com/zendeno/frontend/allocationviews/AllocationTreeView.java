/*
 * Declares the tab titled "Allocation Call Tree", whose content view is an AllocationTree built on
 * the frontend reference and this tab.
 */
package com.zendeno.frontend.allocationviews;

import com.zendeno.frontend.views.FrontendModel;

public class AllocationTreeView extends AllocationsViewBase {
    public AllocationTreeView(FrontendModel frontend) {
        super(frontend);
    }

    @Override
    protected String getTabTitle() {
        return "Allocation Call Tree";
    }

    @Override
    protected AllocationView createView() {
        return new AllocationTree(getFrontendRef(), this);
    }
}
