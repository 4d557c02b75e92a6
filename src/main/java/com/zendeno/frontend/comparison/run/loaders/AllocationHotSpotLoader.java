package com.zendeno.frontend.comparison.run.loaders;

import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.message.AllocationHotspotsRequest;
import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.comparison.AllocationComparisonPanel;
import com.zendeno.frontend.comparison.ClassSelectionResolver;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparisons.values.TreeComparisonContext;
import com.zendeno.frontend.hotspot.HotSpotLoader;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.ui.AbstractGraphExporter;

import java.util.Map;

/**
 * Compares the allocation hot spots of the selected classes in two snapshots.
 */
public class AllocationHotSpotLoader extends HotSpotLoader
{
    private static final String SETTINGS_KEY = "zendeno.comparisons.memory.allocationHotspots";

    private ObjectScope liveness;
    private ClassFilter firstSelection;
    private ClassFilter secondSelection;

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
        return super.getFlags() | 1;
    }

    @Override
    public void readSettings()
    {
        super.readSettings();
        Map map = getSettings().getMap();
        liveness = (ObjectScope)readSettingOrDefault("livenessType", map, ObjectScope.LIVE);
        firstSelection = (ClassFilter)readSetting("firstClassSelection", map);
        secondSelection = (ClassFilter)readSettingOrDefault("secondClassSelection", map, firstSelection);
    }

    @Override
    public void loadResult(int index, ProfileData data) throws ProfileException
    {
        super.loadResult(index, data);
        ClassFilter selection = index == 0 ? firstSelection : secondSelection;
        ClassFilter classFilter = selection == null ? null : ClassSelectionResolver.resolveClass(data, selection);
        AllocationHotspotsResponse response = (AllocationHotspotsResponse)data.sendCommand(
            RequestType.ALLOCATION_HOTSPOT_UPDATE,
            new AllocationHotspotsRequest(true, getAggregation(), liveness, null, true, classFilter, false));
        setContext(index, new TreeComparisonContext(response.getDetail(), data.getStatistics(), data.getRecordData(),
            readSession(data)));
    }

    @Override
    protected AbstractGraphExporter<ComparisonFrontend> createView()
    {
        return new AllocationComparisonPanel(this, getHotSpots());
    }
}
