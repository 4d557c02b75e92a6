/*
 * A tree comparison model for allocation call trees. Values default to the size format, and the
 * row provider is an AllocationTreeComparisonSettings built from the model's settings. The
 * comparison source is the session's allocation call tree settings, read from the application
 * context on each call rather than stored. ComparisonRowFilter casts its details' model to this
 * type to read that source's cumulate flag.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.frontend.comparison.run.loaders.AllocationTreeLoader;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings.hotspots.AllocationCalltreeSettings;
import com.zendeno.frontend.settings.comparison.AllocationTreeComparisonSettings;
import com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonModelBase;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.views.card.ValueFormat;

public class ComparisonDataModel extends ComparisonModelBase
{
   public ComparisonDataModel(
      ComparisonSettings<ComparisonFrontend> theSettings, AllocationTreeLoader theContext)
   {
      super(theSettings, theContext);
   }

   @Override
   public ValueFormat getDefaultKind()
   {
      return ValueFormat.SIZE;
   }

   @Override
   protected CallTreeComparisonSettings createRowProvider()
   {
      return new AllocationTreeComparisonSettings(getSettings());
   }

   @Override
   public AllocationCalltreeSettings getComparisonSource()
   {
      return ApplicationContext.getInstance().getSessionSettings().
         getAllocationCalltreeSettings();
   }
}
