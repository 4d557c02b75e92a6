/*
 * Stores the allocation call tree view options. It takes the difference options and a size scale
 * from DifferenceSettings, with the scale defaulting to SizeUnit.AUTOMATIC, and adds a cumulate
 * flag. The flag is written and read under the key cumulate inside the element that
 * DifferenceSettings creates, after the parent hook's keys.
 */
package com.zendeno.frontend.settings.hotspots;

import com.zendeno.frontend.choices.SizeUnit;

import org.jdom.Element;

public class AllocationCalltreeSettings extends DifferenceSettings<SizeUnit>
{
	private final static String ALLOCATION_CALLTREE_TAG = "allocationCalltree";
	private final static String CUMULATE_TAG = "cumulate";

	private boolean cumulate = true;

	public AllocationCalltreeSettings()
	{
		super(ALLOCATION_CALLTREE_TAG);
	}

	@Override
	protected SizeUnit getDefaultScale()
	{
		return SizeUnit.AUTOMATIC;
	}

	public boolean isCumulate()
	{
		return cumulate;
	}

	public void setCumulate(boolean cumulate)
	{
		this.cumulate = cumulate;
	}

	@Override
	protected void saveExtra(Element element)
	{
		super.saveExtra(element);
		writeBoolean(element, CUMULATE_TAG, cumulate);
	}

	@Override
	protected void loadExtra(Element element)
	{
		super.loadExtra(element);
		// The current value, true on a new object, is passed as the fallback, so a saved file
		// without this key leaves the flag on.
		cumulate = readBoolean(element, CUMULATE_TAG, cumulate);
	}
}
