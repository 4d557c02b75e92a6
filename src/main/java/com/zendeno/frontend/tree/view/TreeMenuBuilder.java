/*
 * Popup menu for a BaseTreePanel that places the panel's actions, read through its getters, into
 * priority groups in much the same way as the panel's own configureMenu. The public constructor
 * calls initialize() right away, and the protected one lets a subclass put off that call. The
 * panel creates the actions in beforeBuild, so any getter read before then returns null.
 */
package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.InitializableMenu;
import com.zendeno.frontend.views.actions.SortOrderAction;
import com.ui.widgets.ShortcutMenu;
import com.app.ui.menu.MenuBuilder;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class TreeMenuBuilder extends InitializableMenu {

  private BaseTreePanel owner;
  /**
   * Replaced by each buildMenu call and null before the first one; applySortGroup passes the
   * current group to the owner.
   */
  private ButtonGroup sortGroup;

  public TreeMenuBuilder(BaseTreePanel owner) {
    this(owner, true);
  }

  protected TreeMenuBuilder(BaseTreePanel owner, boolean initialize) {
    this.owner = owner;
    if (initialize) {
      initialize();
    }
  }

  public void applySortGroup() {
    owner.createSortMenuItems(sortGroup);
  }

  @Override
  protected void buildMenu(MenuBuilder menu) {

    if (isDetailsEnabled()) {
      menu.createItemLast(owner.getDetailsModel(), MenuBuilder.PRIORITY_MEDIUM);
      menu.createItemLast(owner.getAnnotationModel(), MenuBuilder.PRIORITY_MEDIUM);
      menu.createItemLast(owner.getExpansionModel(), MenuBuilder.PRIORITY_MEDIUM);
      menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }

    if (owner.isSecondaryMenuEnabled()) {
      menu.createItemLast(owner.getNodeTableModel(), MenuBuilder.PRIORITY_MEDIUM);
      menu.createItemLast(owner.getAnnotationTableModel(), MenuBuilder.PRIORITY_MEDIUM);
      menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }

    // Created even when there are no sort options, so after a build applySortGroup never passes
    // null.
    sortGroup = new ButtonGroup();
    SortOrderAction[] sortOptions = owner.getSortOptions();
    // Unlike the panel's configureMenu, the sort menu here depends on the options array, not on
    // the title.
    if (sortOptions != null) {
      JMenu sortMenu = new ShortcutMenu("Sort " + owner.getSortMenuTitle());
      sortMenu.setIcon(FrontendApplication.SORT_ICON);
      for (SortOrderAction order : sortOptions) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(order);
        sortMenu.add(item);
        sortGroup.add(item);
      }
      menu.addItemLast(sortMenu, MenuBuilder.PRIORITY_HIGH);
    }

    // The cumulative view action is added without the panel's isFooterEnabled check.
    menu.createItemLast(owner.getCumulativeView(), MenuBuilder.PRIORITY_HIGH);
    menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);

    menu.createItemLast(owner.getFindAction(), MenuBuilder.PRIORITY_HIGH);
    // This separator uses PRIORITY_HIGHEST so it sits just before the view settings action.
    menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGHEST);

    menu.createItemLast(owner.getModel().getToolbarViewAction(), MenuBuilder.PRIORITY_HIGHEST);
  }
  
  protected boolean isDetailsEnabled() {
    return true;
  }

  protected BaseTreePanel getOwner() {
    return owner;
  }

}
