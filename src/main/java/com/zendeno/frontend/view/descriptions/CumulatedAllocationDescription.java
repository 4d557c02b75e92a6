/*
 * Allocation description whose step label never says cumulated, and whose spots are chosen per
 * method by createSpot.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

public class CumulatedAllocationDescription extends AllocationDescription
{
	public CumulatedAllocationDescription(GroupingMode groupingMode, SelectedMethod[] selMethods, HeapWalkerView view)
	{
		super(groupingMode, selMethods, false, view);
	}

	@Override
	protected AllocationSpot createSpot(SelectedMethod[] selMethods, int i)
	{
		SelectedMethod method = selMethods[i];
		// A selected method is shown through its parent node, without the cumulated mark. An
		// unselected method is shown itself, with ", cumulated" in its combo label.
		if (method.isSelected())
		{
			SelectedMethod parent = (SelectedMethod) method.getParent();
			return new AllocationSpot("Allocation " + (i + 1) + " ", parent);
		} else
		{
			return new AllocationSpot("Allocation " + (i + 1) + ", cumulated ", method);
		}
	}
}
