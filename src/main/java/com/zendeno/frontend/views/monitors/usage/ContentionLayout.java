/*
 * Builds the contention table's popup menu: the view's selection action and a separator are queued
 * at low priority, and the base section then adds its sort entries.
 */
package com.zendeno.frontend.views.monitors.usage;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.SortMenuSection;

public class ContentionLayout extends SortMenuSection {


   public ContentionLayout(MonitorContentionView host) {
      super(host);
      initialize();
   }

   /** The view whose table this menu belongs to. */
   public MonitorContentionView getView() {
      // The cast holds because the only constructor passes a MonitorContentionView to super as the
      // host.
      return (MonitorContentionView) getHost();
   }

   @Override
   protected void buildMenu(MenuBuilder builder) {
      MonitorContentionView view = (MonitorContentionView) getHost();

      builder.createItemLast(view.getActions(), MenuBuilder.PRIORITY_LOW);
      builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
      super.buildMenu(builder);
   }
}
