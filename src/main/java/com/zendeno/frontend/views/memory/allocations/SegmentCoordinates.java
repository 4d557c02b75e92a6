package com.zendeno.frontend.views.memory.allocations;

import com.zendeno.frontend.allocationviews.AllocationHotSpotsView;
import com.zendeno.frontend.allocationviews.AllocationView;
import com.zendeno.frontend.allocationviews.AllocationsViewBase;
import com.zendeno.frontend.views.FrontendModel;

/**
 * The allocation hot spots tab of the memory section.
 */
public class SegmentCoordinates extends AllocationsViewBase {

    public SegmentCoordinates(FrontendModel frontend) {
        super(frontend);
    }

    @Override
    protected String getTabTitle() {
        return "Allocation Hot Spots";
    }

    @Override
    protected AllocationView createView() {
        // The view gets this tab as well as the frontend reference.
        return new AllocationHotSpotsView(getFrontendRef(), this);
    }
}
