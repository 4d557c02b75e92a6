/*
 * Builds the sort menu section of the method statistics view and appends that view's details
 * action, then its drill-down and bytecode actions, each group closed by a separator.
 */
package com.zendeno.frontend.methodstats;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.SortMenuSection;

public class MethodStatisticsSummary extends SortMenuSection
{
   public MethodStatisticsSummary(MethodStatisticsView view)
   {
      super(view);
      initialize();
   }

   @Override
   protected void buildMenu(MenuBuilder menusBuilder)
   {
      super.buildMenu(menusBuilder);

      // The host is cast to MethodStatisticsView, so this section only works with that view.
      MethodStatisticsView view = (MethodStatisticsView) getHost();

      menusBuilder.createItemLast(view.getDetailsAction(), MenuBuilder.PRIORITY_MEDIUM);
      menusBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

      menusBuilder.createItemLast(view.getDrillDownAction(), MenuBuilder.PRIORITY_MEDIUM);
      menusBuilder.createItemLast(view.getBytecodeAction(), MenuBuilder.PRIORITY_MEDIUM);
      menusBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
   }
}
