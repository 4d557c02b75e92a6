/*
 * The popup menu for the comparison view, built as a hot spot summary view with false passed to
 * the base. It adds the view's primary and secondary class actions and a separator, all at low
 * priority, before calling the base menu builder.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.frontend.hotspot.HotSpotSummaryView;
import com.app.ui.menu.MenuBuilder;

public class ComparisonToolbarActions extends HotSpotSummaryView
{
   private ComparisonView view;

   public ComparisonToolbarActions(ComparisonView theView)
   {
      super(theView, false);
      view = theView;
      initialize();
   }

   @Override
   protected void buildMenu(MenuBuilder menuBuilder)
   {
      menuBuilder.createItemLast(view.getPrimaryAction(), MenuBuilder.PRIORITY_LOW);
      menuBuilder.createItemLast(view.getSecondaryAction(), MenuBuilder.PRIORITY_LOW);
      menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);

      super.buildMenu(menuBuilder);
   }
}
