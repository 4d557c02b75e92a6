/*
 * An abstract graph panel that passes its comparison settings, and optionally a tree model holder,
 * up to AbstractGraphPanel. It returns the view configuration cast to ChartViewSettings, which
 * throws ClassCastException for any other configuration type.
 */
package com.zendeno.frontend.chart;

import com.zendeno.frontend.settings.views.ChartViewSettings;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.TreeModelHolder;

public abstract class TimelineBase<F extends FrontendView, T extends AbstractAxisPanel<F>> extends AbstractGraphPanel<F, T>
{
  public TimelineBase(ComparisonSettings<F> comparisonSettings)
  {
    super(comparisonSettings);
  }


  public TimelineBase(ComparisonSettings<F> comparisonSettings, TreeModelHolder<F> treeModelHolder)
  {
    super(comparisonSettings, treeModelHolder);
  }


  public ChartViewSettings getDataModel2()
  {
    return (ChartViewSettings)getViewConfig();
  }
}
