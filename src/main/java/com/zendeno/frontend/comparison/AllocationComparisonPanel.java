/*
 * A hot spot view for allocation comparison entries. It fills its data model with the given
 * entries at construction, uses AllocationTableModel for its columns, and takes its current
 * settings item from the session's allocation hot spot comparison settings. The summary chart is
 * built only when the base view reports a summary panel, so getSummaryPanel returns null in every
 * other case.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings.hotspots.HotspotSettings;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.comparison.AllocationHotSpotComparisonSettings;
import com.zendeno.frontend.settings.comparison.HotSpotComparisonSettings;
import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.hotspot.AbstractHotSpotTableModel;
import com.zendeno.frontend.hotspot.HotSpotLoader;
import com.zendeno.frontend.hotspot.HotSpotView;

import java.util.ArrayList;

public class AllocationComparisonPanel extends HotSpotView
{
   private HotSpotComparisonSettings chart;

   public AllocationComparisonPanel(
      HotSpotLoader theLoader, ArrayList<ComparisonEntry> theList)
   {
      super(theLoader);

      getDataModel().setRows(theList);
   }

   @Override
   public HotspotSettings getCurrentItem()
   {
      return ApplicationContext.getInstance().
         getSessionSettings().getAllocationHotspotsComparison();
   }

   @Override
   protected AbstractHotSpotTableModel createModel()
   {
      return new AllocationTableModel(this);
   }

   @Override
   public SettingsView getSummaryPanel()
   {
      return chart;
   }

   @Override
   protected void initSummaryPanel()
   {
      super.initSummaryPanel();

      if (hasSummaryPanel())
      {
         // The chart wraps the base view's settings, and this is the only place the field is
         // assigned.
         chart = new AllocationHotSpotComparisonSettings(getSettings());
      }
   }
}
