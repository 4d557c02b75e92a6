/*
 * Label list whose entries are time periods, titled "Time period" for one label and "Multiple time
 * periods" for several.
 */
package com.zendeno.frontend.view.descriptions;

import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

public class TimePeriodDescription extends LabelListDescription
{
	public TimePeriodDescription(String[] labels, HeapWalkerView view)
	{
		super(labels, view);
	}

	@Override
	protected String getPluralName()
	{
		return "time periods";
	}

	@Override
	protected String getSingularName()
	{
		return "Time period";
	}
}
