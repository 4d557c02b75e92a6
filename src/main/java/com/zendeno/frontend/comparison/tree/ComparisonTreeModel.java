/*
 * Hot spot comparison view built from a HotSpotLoader and that loader's list of comparison
 * entries, which are placed into the data model as rows at construction. Its table model is
 * CallTreeColumns, and its current item settings come from the session's hot spot settings.
 */
package com.zendeno.frontend.comparison.tree;

import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.hotspot.AbstractHotSpotTableModel;
import com.zendeno.frontend.hotspot.HotSpotLoader;
import com.zendeno.frontend.hotspot.HotSpotView;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.comparison.CpuHotSpotComparisonSettings;
import com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings;
import com.zendeno.frontend.settings.hotspots.HotspotSettings;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.util.ArrayList;

public class ComparisonTreeModel extends HotSpotView {
    private HotSpotComparisonSettings labelSource;

    public ComparisonTreeModel(HotSpotLoader loader, ArrayList<ComparisonEntry> entries) {
        super(loader);
        getDataModel().setRows(entries);
    }

    @Override
    public HotspotSettings getCurrentItem() {
        return ApplicationContext.getInstance().getSession().getHotspotSettings();
    }

    @Override
    protected AbstractHotSpotTableModel createModel() {
        return new CallTreeColumns(this);
    }

    @Override
    public SettingsView getSummaryPanel() {
        // Null when initSummaryPanel has not run or no summary panel was wanted, so callers must
        // handle a missing panel.
        return labelSource;
    }

    @Override
    protected void initSummaryPanel() {
        super.initSummaryPanel();
        // labelSource stays null unless a summary panel is wanted.
        if (hasSummaryPanel()) {
            labelSource = new CpuHotSpotComparisonSettings(getSettings());
        }
    }
}
