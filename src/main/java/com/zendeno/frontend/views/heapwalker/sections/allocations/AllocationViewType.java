/*
 * The four allocation view kinds; toString returns each constant's display label.
 */
package com.zendeno.frontend.views.heapwalker.sections.allocations;

public enum AllocationViewType
{
    CUMULATED_TREE("Cumulated allocation tree"),
    TREE("Allocation tree"),
    TREE_MAP("Allocation tree map"),
    HOTSPOTS("Allocation hot spots");

    private String label;

    private AllocationViewType(String label)
    {
        this.label = label;
    }

    public String toString()
    {
        return label;
    }
}
