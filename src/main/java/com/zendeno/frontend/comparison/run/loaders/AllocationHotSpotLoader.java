package com.zendeno.frontend.comparison.run.loaders;

import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.message.AllocationHotspotsRequest;
import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.comparison.AllocationComparisonPanel;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparisons.values.ClassSelection;
import com.zendeno.frontend.comparisons.values.TreeComparisonContext;
import com.zendeno.frontend.hotspot.HotSpotLoader;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.ui.AbstractGraphExporter;

/**
 * Compares the allocation hot spots of the selected classes in two snapshots.
 */
public class AllocationHotSpotLoader extends HotSpotLoader
{
    private static final String SETTINGS_KEY = "zendeno.comparisons.memory.allocationHotspots";

    private ClassSelection options = new ClassSelection();

    public AllocationHotSpotLoader(ComparisonContext context, ComparisonFrontend frontend)
    {
        super(context, frontend);
    }

    @Override
    public String getSettingsKey()
    {
        return SETTINGS_KEY;
    }

    @Override
    public int getFlags()
    {
        // Keeps the flags of the superclass and adds bit 1 for opening the snapshots.
        return super.getFlags() | 1;
    }

    @Override
    public void readSettings()
    {
        super.readSettings();
        // compute calls readSettings before any loadResult, so the options are ready for every
        // snapshot.
        options.initialize(getSettings().getMap());
    }

    @Override
    public void loadResult(int index, ProfileData data) throws ProfileException
    {
        super.loadResult(index, data);
        // The class filter is chosen per index, so each snapshot can use its own class selection.
        ClassFilter classFilter = options.selectClasses(index, data);
        AllocationHotspotsResponse response = (AllocationHotspotsResponse)data.sendCommand(
            RequestType.ALLOCATION_HOTSPOT_UPDATE,
            new AllocationHotspotsRequest(true, getAggregation(), options.getLiveness(), null, true, classFilter, false));
        // Stored under the snapshot's index; getHotSpots builds the compared hot spots from these
        // contexts.
        setContext(index, new TreeComparisonContext(response.getDetail(), data.getStatistics(), data.getRecordData(),
            readSession(data)));
    }

    @Override
    protected AbstractGraphExporter<ComparisonFrontend> createView()
    {
        return new AllocationComparisonPanel(this, getHotSpots());
    }
}
