/*
 * Holds the allocation hotspots view options: the shared hotspot flags from HotspotSettings plus a
 * SizeUnit scale that starts at AUTOMATIC. HotspotSettings.saveTo and loadFrom call the saveExtra
 * and loadExtra hooks, which store the scale under the key scale inside the allocationHotspots
 * element.
 */
package com.zendeno.frontend.settings.hotspots;

import com.zendeno.frontend.choices.SizeUnit;

import org.jdom.Element;

public class AllocationHotspotsSettings extends HotspotSettings
{
    private final static String ALLOCATION_HOTSPOTS_TAG = "allocationHotspots";
    private final static String SCALE_TAG = "scale";

    private SizeUnit scale = SizeUnit.AUTOMATIC;

    public AllocationHotspotsSettings()
    {
        super(ALLOCATION_HOTSPOTS_TAG);
    }

    @Override
    public SizeUnit getScale()
    {
        return scale;
    }

    public void setScale(SizeUnit scale)
    {
        this.scale = scale;
    }

    @Override
    protected void saveExtra(Element element)
    {
        writeEnum(element, SCALE_TAG, scale);
    }

    @Override
    protected void loadExtra(Element element)
    {
        // The current scale is the fallback, so a missing key keeps it unchanged.
        scale = readEnum(element, SCALE_TAG, scale);
    }
}
