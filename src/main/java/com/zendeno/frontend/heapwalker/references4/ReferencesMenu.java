/*
 * Builds the context menu of the reference graph view from actions supplied by the view's
 * controller and graph controller, with low-priority analysis actions first and medium-priority
 * view actions after them, split by separators. The four layout actions sit in a Layout submenu as
 * radio items that share one ButtonGroup, so at most one of them is selected. setSelectedLayout
 * and getSelectedLayout convert between a layout action and its radio item by comparing the item's
 * action. layoutGroup is assigned only in buildMenu, so both accessors need buildMenu to have run
 * first.
 */
package com.zendeno.frontend.heapwalker.references4;

import com.ui.widgets.ShortcutMenu;
import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.InitializableMenu;
import com.zendeno.frontend.graph.layout.actions.LayoutTypeAction;
import com.zendeno.frontend.heapgraph.actions.ToggleAction;

import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class ReferencesMenu extends InitializableMenu {

  /**
   * Owning view; buildMenu reads its controller and exporter through it.
   */
  private ReferencesView      referencesView;
  /**
   * Radio group of the four layout items, replaced each time buildMenu runs.
   */
  private ButtonGroup         layoutGroup;

  public ReferencesMenu(ReferencesView referencesView) {
    // Stored before initialize() so that any menu building it triggers can already read the view.
    this.referencesView = referencesView;
    initialize();
  }

  public void setSelectedLayout(LayoutTypeAction type) {
    // Matches by object identity, so only the exact action instance held by an item selects it; if
    // no item matches, the selection is left unchanged.
    for(Enumeration e = layoutGroup.getElements();e.hasMoreElements();) {
      JRadioButtonMenuItem item = (JRadioButtonMenuItem)e.nextElement();
      if(type == item.getAction()) {
        layoutGroup.setSelected(item.getModel(), true);
        break;
      }
    }
  }

  /**
   * Returns the action of the first selected radio item, or null when none is selected.
   */
  public LayoutTypeAction getSelectedLayout() {
    for(Enumeration e = layoutGroup.getElements();e.hasMoreElements();) {
      JRadioButtonMenuItem item = (JRadioButtonMenuItem)e.nextElement();
      if(item.isSelected()) {
        return (LayoutTypeAction)item.getAction();
      }
    }
    return null;
  }

  /** Builds the menu content */
  @Override
  protected void buildMenu(MenuBuilder builder) {
    ReferenceGraphView controller = referencesView.getController();

    // Low-priority entries form the first group, closed by a separator.
    builder.createItemLast(controller.getHeapWalker().getUseAction(), MenuBuilder.PRIORITY_LOW);
    ReferenceGraphController graphController = controller.getGraphController();
    builder.createItemLast(graphController.getCollectionAction(), MenuBuilder.PRIORITY_LOW);
    builder.createItemLast(graphController.getRetainedAction(), MenuBuilder.PRIORITY_LOW);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);

    builder.createItemLast(controller.getRenderer(), MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(controller.getHighlighter(), MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(controller.getSelector(), MenuBuilder.PRIORITY_MEDIUM);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(controller.getResetAction(), MenuBuilder.PRIORITY_MEDIUM);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(graphController.getPathAction(), MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(graphController.getRootPathAction(), MenuBuilder.PRIORITY_MEDIUM);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    JMenu menu = new ShortcutMenu("Zoom");
    menu.setIcon(FrontendApplication.SPACER_16X16);
    menu.add(controller.getZoomIn());
    menu.add(controller.getZoomOut());
    menu.add(controller.getZoomControl());
    menu.add(controller.getInfoPanel());
    builder.addItemLast(menu, MenuBuilder.PRIORITY_MEDIUM);

    JMenu layoutMenu = new ShortcutMenu("Layout");
    layoutMenu.setIcon(ReferenceGraphView.LAYOUT_ICON);
    layoutGroup = new ButtonGroup();
    // JMenu.add returns the added item, so each radio item goes into the submenu and the group in
    // one step.
    layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(controller.getHierarchicalLayoutAction())));
    layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(controller.getRadialLayoutAction())));
    layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(controller.getCircularLayoutAction())));
    layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(controller.getOrthogonalLayoutAction())));
    builder.addItemLast(layoutMenu, MenuBuilder.PRIORITY_MEDIUM);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    ToggleAction toggleAction = graphController.getToggleAction();
    JMenuItem toggleItem = new JCheckBoxMenuItem(toggleAction);
    // Replaces the check box's own model with the action's toggle model, so the check state and
    // the action share one model.
    toggleItem.setModel(toggleAction.getToggleModel());
    builder.addItemLast(toggleItem, MenuBuilder.PRIORITY_MEDIUM);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    builder.createItemLast(controller.getMouseHandler(), MenuBuilder.PRIORITY_MEDIUM);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    builder.createItemLast(referencesView.getExporter(), MenuBuilder.PRIORITY_MEDIUM);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(controller.getDataModel().getModel().getToolbarViewAction(), MenuBuilder.PRIORITY_MEDIUM);

    // Runs after the group is filled, so the hierarchical layout starts out selected.
    setSelectedLayout(controller.getHierarchicalLayoutAction());
  }
}
