/*
 * Popup menu for the heap walker reference views: the inherited sort entries, then a low-priority
 * "Use Selected Field" item bound to the context's use action, followed by a separator.
 */
package com.zendeno.frontend.heapwalker.references3;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.SortMenuSection;

public class SelectFieldPopupMenu extends SortMenuSection
{
  public SelectFieldPopupMenu(HeapWalkerView owner)
  {
    super(owner);
    this.owner = owner;
    initialize();
  }

  protected void buildMenu(MenuBuilder menu)
  {
    super.buildMenu(menu);

    menu.createItemLast(owner.getOwner().getUseAction(), MenuBuilder.PRIORITY_LOW).setText("Use Selected Field");
    menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
  }

  private HeapWalkerView owner;
}
