/*
 * Configures the CPU call tree view as a DifferenceSettings stored under cpuCalltree, with a
 * TimeUnit scale defaulting to AUTOMATIC and no options of its own.
 */
package com.zendeno.frontend.settings.hotspots;

import com.zendeno.frontend.choices.TimeUnit;

public class CpuCalltreeSettings extends DifferenceSettings<TimeUnit>
{
	private static final String CPU_CALLTREE_TAG = "cpuCalltree";

	public CpuCalltreeSettings()
	{
		super(CPU_CALLTREE_TAG);
	}

	@Override
	protected TimeUnit getDefaultScale()
	{
		return TimeUnit.AUTOMATIC;
	}
}
