package com.zendeno.frontend.comparison.run;

import com.zendeno.frontend.snapshots.Snapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the comparison wizard hands to a comparison: its title, the compared snapshots in order and
 * the settings its pages stored, keyed by setting name in the order they were put.
 */
public class ComparisonContext
{
    private String title;
    private List<Snapshot> snapshots;
    private Map<String, SettingsMap> settings = new LinkedHashMap<String, SettingsMap>();

    public ComparisonContext(String title, List<Snapshot> snapshots)
    {
        this.title = title;
        // Copied, so later changes to the caller's list do not change the compared snapshots.
        this.snapshots = new ArrayList<Snapshot>(snapshots);
    }

    public String getTitle()
    {
        return title;
    }

    public List<Snapshot> getSnapshots()
    {
        return snapshots;
    }

    /**
     * This method, getParameters and getMap all return the same live map.
     */
    public Map<String, SettingsMap> getSettings()
    {
        return settings;
    }

    public Map<String, SettingsMap> getParameters()
    {
        return settings;
    }

    public Map<String, SettingsMap> getMap()
    {
        return settings;
    }
}
