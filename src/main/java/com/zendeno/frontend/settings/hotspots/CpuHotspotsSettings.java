/*
 * Holds the CPU hotspots view options: the shared flags from HotspotSettings plus a TimeUnit scale
 * that starts at AUTOMATIC. The saveExtra and loadExtra hooks run inside the cpuHotspots element
 * and store the scale under the key scale.
 */
package com.zendeno.frontend.settings.hotspots;

import com.zendeno.frontend.choices.TimeUnit;

import org.jdom.Element;

public class CpuHotspotsSettings extends HotspotSettings
{
	private final static String CPU_HOTSPOTS_TAG = "cpuHotspots";
	private final static String SCALE_TAG = "scale";

	private TimeUnit scale = TimeUnit.AUTOMATIC;

	public CpuHotspotsSettings()
	{
		super(CPU_HOTSPOTS_TAG);
	}

	@Override
	public TimeUnit getScale()
	{
		return scale;
	}

	public void setScale(TimeUnit scale)
	{
		this.scale = scale;
	}

	@Override
	protected void saveExtra(Element element)
	{
		// Not calling super loses nothing, because the HotspotSettings hook is empty.
		writeEnum(element, SCALE_TAG, scale);
	}

	@Override
	protected void loadExtra(Element element)
	{
		scale = readEnum(element, SCALE_TAG, scale);
	}
}
