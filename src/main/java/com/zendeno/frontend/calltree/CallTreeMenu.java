package com.zendeno.frontend.calltree;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.tree.view.TreeMenuBuilder;

/**
 * Context menu of a call tree: the tree menu plus expanding, collapsing and hiding nodes.
 */
public class CallTreeMenu extends TreeMenuBuilder {
  private AbstractCallTreeView view;

  public CallTreeMenu(AbstractCallTreeView view) {
    // The public constructor builds the menu at once.
    this(view, true);
  }

  protected CallTreeMenu(AbstractCallTreeView view, boolean initialize) {
    // initialize is called only after view is assigned, since buildMenu reads it; subclasses pass
    // false and call initialize once their own fields are set.
    super(view, false);
    this.view = view;
    if (initialize) {
      initialize();
    }
  }

  @Override
  protected void buildMenu(MenuBuilder menu) {
    super.buildMenu(menu);
    menu.createItemLast(view.getColumnsHelper(), MenuBuilder.PRIORITY_LOW);
    menu.createItemLast(view.getNodeHelper(), MenuBuilder.PRIORITY_LOW);
    // The filter entries and their separator only appear when the view has a filter helper.
    if (view.getFilterHelper() != null) {
      menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
      menu.createItemLast(view.getFilterHelper(), MenuBuilder.PRIORITY_LOW);
      menu.createItemLast(view.getFilterButtonHelper(), MenuBuilder.PRIORITY_LOW);
    }
  }
}
